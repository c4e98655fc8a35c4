/*
 * Resets a password after the user proves they own an email address or a mainland mobile number.
 * The send button either mails a locally generated code on a worker thread or asks SMSSDK to text
 * one, and Timer then locks the button for a 30-second countdown. On submit the new password is
 * checked first. Email codes are compared locally and go straight to feedback, while SMS codes go
 * to SMSSDK, whose result comes back through the registered EventHandler into handler, which calls
 * feedback on success. feedback posts the new password for Account with OkHttp, and opening and
 * closing the screen run a circular reveal of the card tied to the floating button.
 */
package com.lanvotor.recordmenstuation.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanvotor.recordmenstuation.R;
import com.lanvotor.recordmenstuation.util.EmailUtil;
import com.lanvotor.recordmenstuation.util.ToastUtil;
import com.lanvotor.recordmenstuation.util.UpdateUtils;
import com.mob.MobSDK;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FindPasswordActivity extends AppCompatActivity {
    /**
     * The account the last code was sent to. feedback changes the password of this account, not
     * whatever is currently typed in the field.
     */
    private String Account;
    private FloatingActionButton fab;
    private CardView cvAdd;
    private Button mbt_go;
    private Button mBtn_send;
    private EditText etPassword;
    private EditText et_repeatpassword;
    private EditText mEt_code;
    private EditText mEt_account;
    /**
     * Chooses the verification path on submit. It starts false, so before any send the SMS path is
     * taken.
     */
    private boolean isChooseRegistByEmail;
    /**
     * Email code from EmailUtil.getItemID(4). It is kept across resends to the same address and
     * replaced when the address changes.
     */
    private String codeEmailStr = EmailUtil.getItemID(4);
    /**
     * Countdown shared between Timer's worker thread, which decrements it, and the main thread,
     * which reads it for the button label.
     */
    private int waitSecond = 30;

    /**
     * Bound to the thread that creates the activity, so the toasts and the feedback call triggered
     * by SMSSDK results run on the main thread. arg1 carries the event and arg2 the result, with
     * -1 treated as completed.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {

            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            //结果完成
            if (result == -1) {

                //提交验证码
                if (event == 3) {
                    ToastUtil.showTextToas(FindPasswordActivity.this,"已验证！");
                    feedback();
                //获取验证码
                } else if (event == 2) {
                    ToastUtil.showTextToas(FindPasswordActivity.this,"正在获取！");


                } else {
                    ((Throwable) data).printStackTrace();
                }

            } else {
                //验证或发送失败
                ToastUtil.showTextToas(FindPasswordActivity.this, event == 3 ? "验证码不正确！" : "发送失败！");
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        ShowEnterAnimation();
        initView();
        // 添加点击事件
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateRevealClose();
            }
        });

        onListenFindPassword();
        onListenSendAccount();


        // Reports the policy grant to MobSDK before the SMSSDK handler is registered and before
        // any code is requested.
        MobSDK.submitPolicyGrantResult(true, null);

        // afterEvent only forwards the event, the result and the data in a Message, so all UI work
        // happens in handler.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg=new Message();

                msg.arg1=event;
                msg.arg2=result;
                msg.obj=data;

                handler.sendMessage(msg);

            }
        });
    }

    //邮箱或手机号
    private void onListenSendAccount() {
        mBtn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = mEt_account.getText().toString();
                // Email path: sendMail runs on a new thread, and Timer starts only after it
                // returns, so the countdown begins once the mail call finishes.
                if (EmailUtil.isEmail(account)) {
                    isChooseRegistByEmail= true;
                    //换了邮箱就换验证码，只有收到验证码的账号可以更改密码
                    if (!account.equals(Account)) {
                        codeEmailStr = EmailUtil.getItemID(4);
                    }
                    Account = account;
                    //发送期间不能再次发送
                    mBtn_send.setClickable(false);
                    //发送邮箱验证码
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            EmailUtil.sendMail(account, codeEmailStr);
                            Timer();
                        }
                    };
                    new Thread(runnable).start();

                } else {
                    // Phone path: the account must be exactly 11 characters and accepted by
                    // EmailUtil.isMobileNO. The SMS is requested with country code 86, and Timer
                    // starts right away on the UI thread.
                    if (account.length()==11&&EmailUtil.isMobileNO(account)){
                        isChooseRegistByEmail = false;
                        SMSSDK.getVerificationCode("86",account);
                        Account = account;
                        Timer();
                    }else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showTextToas(FindPasswordActivity.this,"邮箱或手机号格式不正确！");
                            }
                        });
                        // Clearing the field and returning skips the "sent" toast below, so only
                        // valid accounts see it.
                        mEt_account.setText("");
                        return;
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showTextToas(FindPasswordActivity.this,"已发送！");
                    }
                });
            }
        });
    }

    //验证码发送定时器
    private void Timer() {
        // Resets the count to 30 before starting a new countdown thread. Every view change is
        // posted to the main looper, so Timer can be called from the email worker thread or from
        // the UI thread.
        waitSecond = 30;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBtn_send.setClickable(false);
                mBtn_send.setText(waitSecond + "s");
            }
        });
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ticks once per second, so the label reads 30s, 29s and so on down to 1s. When
                // the count reaches 0 the label goes back to the send text and the button is
                // enabled again.
                while (waitSecond > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mBtn_send.setText(waitSecond + "s");
                        }
                    });
                    if (waitSecond > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waitSecond--;
                    } else {
                        break;
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mBtn_send.setText("发送");
                        mBtn_send.setClickable(true);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }
    /**
     * 回传服务器更改密码
     * post方式传输数据，提交密码账号
     * 返回值为false,不存在该用户
     * 否则密码修改成功，返回登录页重新登录
     * ps:很多个回调函数嵌套
     */
    private void feedback() {
        //创建请求，根据密码和收到验证码的账号更改密码
        Request request = UpdateUtils.pushPassword(Account, etPassword.getText().toString());
        // OkHttp runs these callbacks on its own worker thread, so every toast is posted to the
        // main looper.
        OkHttpClient httpClient = new OkHttpClient();   //创建OkHttpClient
        Call call = httpClient.newCall(request);
        //将call加入调度队列
        call.enqueue(new Callback() {
            //对API的业务情况进行检查
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // string() reads the whole body and can be called only once. A body of exactly
                    // false means no such user, and anything else is success.
                    if (response.body().string().equals("false")){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showTextToas(FindPasswordActivity.this,"不存在该用户！");
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showTextToas(FindPasswordActivity.this,"更改成功，请重新登录!");
                            }
                        });
                        Intent intent = new Intent(FindPasswordActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }

                } else {
                    // Non-200 responses are closed here because their body is never read.
                    response.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showTextToas(FindPasswordActivity.this,"更改失败！");
                        }
                    });
                }
            }

            // 访问失败的业务处理
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showTextToas(FindPasswordActivity.this,"网络连接失败！");
                    }
                });
            }

        });
    }


    private void onListenFindPassword() {
        mbt_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty, shorter than 8, then not matching the repeat
                // field. Each one stops at the first failure with its own toast; a 7-character
                // password, for example, fails at the length check.
                if (etPassword.getText().toString().isEmpty()){
                    ToastUtil.showTextToas(FindPasswordActivity.this,"密码不能为空！");
                    return;
                }
                if (etPassword.getText().toString().length()<8){
                    ToastUtil.showTextToas(FindPasswordActivity.this,"密码过短！");
                    return;
                }
                if (!etPassword.getText().toString().equals(et_repeatpassword.getText().toString())){
                    ToastUtil.showTextToas(FindPasswordActivity.this,"两次输入的密码不一致！");
                    return;
                }

                // Email codes are checked against codeEmailStr on the device and call feedback at
                // once. Phone codes go to SMSSDK with Account, and feedback runs only when handler
                // sees event 3 completed.
                if (isChooseRegistByEmail){
                 if (!mEt_code.getText().toString().equals(codeEmailStr)){
                     ToastUtil.showTextToas(FindPasswordActivity.this,"验证码不正确！");
                     return;
                 }
                    feedback();
                } else {
                    SMSSDK.submitVerificationCode("86", Account, mEt_code.getText().toString());
                }
            }
        });
    }

    //初始化视图控件
    private void initView(){
        fab = findViewById(R.id.fab);
        cvAdd = findViewById(R.id.cv_add);
        mbt_go = findViewById(R.id.bt_go);
        etPassword = findViewById(R.id.et_password);
        et_repeatpassword = findViewById(R.id.et_repeatpassword);
        mEt_code = findViewById(R.id.et_code);
        mEt_account = findViewById(R.id.mEt_account);
        mBtn_send = findViewById(R.id.bt_send);
    }

    // 第一次进来的时候执行的动画
    private void ShowEnterAnimation() {
        // Keeps the card hidden while the shared-element transition from the previous screen runs,
        // then reveals it once the transition ends. The listener removes itself so the reveal runs
        // only once.
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.fabtransition);
        getWindow().setSharedElementEnterTransition(transition);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                cvAdd.setVisibility(View.GONE);

            }
            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
                animateRevealShow();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    // 动画显示视图
    public void animateRevealShow() {
        // A circle centred at the top middle of the card grows from half the button width to the
        // card height over 500 ms. The card becomes visible when the animation starts.
        Animator mAnimator = ViewAnimationUtils.createCircularReveal(cvAdd, cvAdd.getWidth() / 2, 0, fab.getWidth() / 2, cvAdd.getHeight());
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
            @Override
            public void onAnimationStart(Animator animation) {
                cvAdd.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        mAnimator.start();
    }

    // 动画关闭视图，并退出当前页面
    public void animateRevealClose() {
        // The same circle in reverse, shrinking from the card height to half the button width.
        Animator mAnimator = ViewAnimationUtils.createCircularReveal(cvAdd, cvAdd.getWidth() / 2, 0, cvAdd.getHeight(), fab.getWidth() / 2);
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cvAdd.setVisibility(View.INVISIBLE);
                super.onAnimationEnd(animation);
                fab.setImageResource(R.drawable.plus);
                // Calls the superclass back handling because this class overrides onBackPressed to
                // run this very animation, and calling the override would start the animation
                // again.
                FindPasswordActivity.super.onBackPressed();
            }
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        mAnimator.start();
    }

    // 按下返回键时执行退出页面动画
    @Override
    public void onBackPressed() {
        // Back leaves the screen only through the closing animation, which completes the exit when
        // it ends.
        animateRevealClose();
    }


    @Override
    protected void onDestroy() {
        // Removes the handler registered in onCreate so SMSSDK stops delivering events to this
        // activity once it is gone.
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();
    }
}
