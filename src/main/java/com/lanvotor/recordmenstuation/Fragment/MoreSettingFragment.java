/*
 * Builds the settings tab, with a version label, an avatar with a login-status badge, and a
 * six-row menu whose rows are handled by position in one click switch. The rows read and write
 * state held in static fields of RecordFragment (user, saveObject, MenstrualDay) and persist it
 * through PeriodDrawUtil. The update row sends a GET whose CheckUpdate result reaches
 * requestDataCallback, which leads to showUpdateDialog, then startDownload, then a signature
 * check, then openAPK. onCreateView must inflate moreTab before onInit runs, because every init
 * method and callback reaches views and the Context through that field.
 */
package com.lanvotor.recordmenstuation.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.ansen.http.net.HTTPCaller;
import com.ansen.http.net.RequestDataCallback;
import com.lanvotor.recordmenstuation.R;
import com.lanvotor.recordmenstuation.activity.LoginActivity;
import com.lanvotor.recordmenstuation.activity.MainActivity;
import com.lanvotor.recordmenstuation.activity.PersonalActivity;
import com.lanvotor.recordmenstuation.activity.WaitActivity;
import com.lanvotor.recordmenstuation.adapter.LinearAdapter;
import com.lanvotor.recordmenstuation.model.CheckUpdate;
import com.lanvotor.recordmenstuation.model.SaveObject;
import com.lanvotor.recordmenstuation.model.moreSetting;
import com.lanvotor.recordmenstuation.numberPicker.NumberPickerDialog;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;
import com.lanvotor.recordmenstuation.util.ToastUtil;
import com.lanvotor.recordmenstuation.util.UpdateUtils;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MoreSettingFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every helper and callback takes its Context from here,
     * so it must be set before onInit.
     */
    private View moreTab;
    private RecyclerView recyclerView;
    /**
     * Rows for the menu, filled in recyclerViewInit; list order defines the positions the click
     * switch tests.
     */
    private List<moreSetting> itemList = new ArrayList<>();
    /**
     * Created fresh on each startDownload call and only shown once the download reports its total
     * size.
     */
    private ProgressDialog progressDialog;
    private TextView textView;
    private ImageView imageView,miv_status;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        moreTab = inflater.inflate(R.layout.activity_more, container,false);
        onInit();
        return moreTab;
    }

    private void tv_versionName_textViewInit() {
        textView = moreTab.findViewById(R.id.tv_versionName);
        String versionName = UpdateUtils.getVersionName(moreTab.getContext());
        // Prefixes the version name with "v", so a version name of 1.2 is shown as "v1.2".
        textView.setText("v"+versionName);
    }

    private void recyclerViewInit() {
        recyclerView = moreTab.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(moreTab.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Positions 0 to 5 match the order of the six add calls below; reordering those rows
        // requires reordering these cases.
        LinearAdapter adapter = new LinearAdapter(itemList, new LinearAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position){
                    case 0:
                        // Each change writes the new value (i1) to both the static MenstrualDay
                        // and the shared saveObject, so the setting takes effect before anything
                        // is saved to file.
                        NumberPickerDialog dialog = new NumberPickerDialog(moreTab.getContext(), new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                                RecordFragment.MenstrualDay = i1;
                                RecordFragment.saveObject.menstrualDay = i1;
                            }
                        }, 40, 10, 23);
                        // The dialog always opens at 23, whatever value was stored before.
                        dialog.setCurrentValue(23).show();
                        break;
                    case 1:
                        Random random=new Random();
                        // n falls in 0..21 and picks one of the tips below, so the tip list must
                        // fill indices up to 21.
                        int n= random.nextInt(22);
                        // Only indices 0 to 21 are filled; the rest of the 100 slots stay null.
                        String[] string=new String[100];
                        int ind=0;
                        string[ind++]="长按经期开始日期可以清除标记。";
                        string[ind++]="切记不要直接后台关闭应用，否则会导致标记无法保存。";
                        string[ind++]="目前只有酷安有上架。";
                        // Entries from here on run from index 3 to 21. Adding a tip needs the
                        // bound passed to nextInt raised to match.
                        string[ind++]="经期设置的天数适用于第一次标记，默认会根据数据更新";
                        string[ind++]="从本次见血的第一天，到下一次见血的第一天，为一个周期";
                        string[ind++]="周期，官方说法是28天，实际上就跟发工资一样，不准时比准时常见";
                        string[ind++]="计算安全期避孕是不靠谱的脑残行为";
                        string[ind++]="蓝标表示选中";
                        string[ind++]="第一次登录之后，会把账号密码保存在本地，下次可以自动登录";
                        string[ind++]="有什么bug、意见可以反馈一下哦，酷安或者邮箱，52pj有账号可以直接留言";
                        string[ind++]="月经的到来是女孩子成熟了，也是可以做妈妈的标志";
                        string[ind++]="月经是女性健康的重要参考";
                        string[ind++]="月经使女孩的造血系统经受了多次反复的“锻炼”，女性的造血功能比男性更强大";
                        string[ind++]="规律性的失血与造血，能比男性更快地更换新血，有效排除体内毒素";
                        string[ind++]="注意经期卫生：经期要保持外阴清洁，准备专用的盆，用干净的温水洗外阴部；不要盆浴或坐浴，应是淋浴为好。内裤要勤换、勤洗，以减少细菌的感染";
                        string[ind++]="饮食需营养：多吃富含高蛋白、高热量、大量维生素的食品；宜清淡少刺激，不过食生冷及辛辣香燥伤津的食物。要多喝开水，多吃水果、蔬菜";
                        string[ind++]="月经期的禁忌：月经期女性体质较弱，要防止过冷过热的刺激，不要涉水游泳或用冷水洗浴、洗头、洗脚，或久坐冷地等；月经时，防御病菌的能力减弱，因此，女孩在经期应防止感染";
                        string[ind++]="调节控制情绪：中医学认为，情绪异常是重要的致病因素之一，故月经期一定要保持良好的情绪，心情舒畅，避免大喜大悲、过于恼怒等不良情绪刺激";
                        string[ind++]="劳逸结合：月经期可照旧正常工作、学习，以及进行一般的体力劳动，这样可保证盆腔的血液循环，从而减轻腰背酸痛及下腹不适，但要适当多休息，不要从事剧烈、繁重的脑力及体力劳动 ，要保证充足睡眠，以保持充沛精力";
                        string[ind++]="坚持建立月经卡：了解自己的月经是否规律，有否异常情况（如怀孕、流产）发生，监测自身的变化有利于防治各种妇科疾病";
                        string[ind++]="选择适合自己的经期护理产品：卫生巾、纸要柔软清洁，要使用正规渠道进货的卫生纸、卫生巾及垫。";
                        string[ind++]="每天最多发送10条验证码！";
                        ToastUtil.showTextToas(moreTab.getContext(), string[n]);
                        break;
                    case 2:
                        AlertDialog.Builder alertDialog=new AlertDialog.Builder(moreTab.getContext());
                        alertDialog.setIcon(R.mipmap.ic_launcher_round);
                        alertDialog.setTitle("初始化提示");
                        alertDialog.setMessage("初始化将清除所有设置的数据！");
                        alertDialog.setCancelable(true);
                        //实现监听器
                        alertDialog.setPositiveButton("初始化", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // A new SaveObject holding only the default period length replaces
                                // the saved local data.
                                SaveObject saveObject=new SaveObject();
                                //重置经期默认天数
                                saveObject.menstrualDay=23;
                                PeriodDrawUtil.writeObjectToFile(saveObject);
                                // Server-side data is cleared only for a logged-in user, that is
                                // one with a non-null name; a guest only loses the local file.
                                if (RecordFragment.user!= null&&RecordFragment.user.getName()!=null){
                                    RecordFragment.user.setSaveObjectJson("");
                                    UpdateUtils.pushServer(RecordFragment.user,moreTab.getContext(),false);
                                    PeriodDrawUtil.writeUserObjectToFile(RecordFragment.user);
                                }
                                // WaitActivity is opened after the reset data is written.
                                startActivity(new Intent(moreTab.getContext(), WaitActivity.class));
                            }
                        });
                        alertDialog.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                        alertDialog.show();
                        break;
                    case 3:
                        // Request parameters name the platform and the installed version code,
                        // which is 0 if the package lookup fails.
                        Map<String,String> map = new HashMap<>();
                        map.put("pf","android");
                        map.put("version_code",String.valueOf(getVersionCode(moreTab.getContext())));
                        UpdateUtils.request(map);
                        // The reply is parsed into CheckUpdate and handed to requestDataCallback;
                        // the GET passes null as its third argument.
                        HTTPCaller.getInstance().get(CheckUpdate.class, UpdateUtils.getServerUrl() + "/update", null, requestDataCallback);
                        break;
                    case 4:
                        // When the app store package is installed, this app's detail page opens
                        // inside it; otherwise a web page opens through ACTION_VIEW.
                        if (UpdateUtils.isAvilible(moreTab.getContext(), "com.coolapk.market"))
                            UpdateUtils.launchAppDetail(moreTab.getContext(), "com.lanvotor.recordmenstuation", "com.coolapk.market");
                        else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse("https://www.52pojie.cn/thread-1132243-1-1.html");
                            intent.setData(uri);
                            startActivity(intent);
                        }
                        break;
                    case 5:
                        // Both objects are written before System.exit(0) ends the process, so the
                        // break after it is never reached.
                        PeriodDrawUtil.writeObjectToFile(RecordFragment.saveObject);
                        PeriodDrawUtil.writeUserObjectToFile(RecordFragment.user);
                        System.exit(0);
                        break;

                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Two decorations are stacked: MyDecoration pads each row and the divider draws lines
        // between them.
        recyclerView.addItemDecoration(new MyDecoration());
        itemList.add(new moreSetting(R.drawable.menstruation,"经期设置"));
        itemList.add(new moreSetting(R.drawable.tip,"提示"));
        itemList.add(new moreSetting(R.drawable.init,"初始化"));
        itemList.add(new moreSetting(R.drawable.update,"检查更新"));
        itemList.add(new moreSetting(R.drawable.callback,"反馈"));
        itemList.add(new moreSetting(R.drawable.out,"退出并保存"));
        recyclerView.addItemDecoration(new DividerItemDecoration(moreTab.getContext(),DividerItemDecoration.VERTICAL));
    }

    private void imageViewInit() {
        imageView = moreTab.findViewById(R.id.more_iv_icon);
        // The stored icon is a JSON array of bytes; it is parsed back to byte[] and decoded into a
        // Bitmap, and without a user or icon the launcher icon is used.
        if (RecordFragment.user!=null&&RecordFragment.user.getIconJson()!=null){
            byte[] icon= JSONArray.parseObject(RecordFragment.user.getIconJson(), byte[].class);
            Bitmap b=UpdateUtils.BytesToBimap(icon);
            imageView.setImageBitmap(b);
        }else {
            imageView.setImageResource(R.mipmap.ic_launcher_round);
        }
        miv_status = moreTab.findViewById(R.id.status);
        // The badge shows online only when a user exists and has a name; a null user and a user
        // without a name both count as offline.
        if (RecordFragment.user==null){
            miv_status.setImageResource(R.mipmap.offline);
        }else {
            if (RecordFragment.user.getName()!=null){
                miv_status.setImageResource(R.mipmap.online);
            }else {
                miv_status.setImageResource(R.mipmap.offline);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same test as the badge: a named user goes to PersonalActivity, anyone
                // else to LoginActivity.
                if (RecordFragment.user!=null){
                    if (RecordFragment.user.getName()==null){
                        startActivity(new Intent(moreTab.getContext(),LoginActivity.class));
                    }else {
                        startActivity(new Intent(moreTab.getContext(),PersonalActivity.class));
                    }
                }else {
                    startActivity(new Intent(moreTab.getContext(),LoginActivity.class));
                }
            }
        });
    }

    /**
     * The order matters only in that every step needs moreTab already inflated.
     */
    public void onInit(){
        tv_versionName_textViewInit();
        recyclerViewInit();
        imageViewInit();
    }
    /**
     * A new MainActivity task is started first, then this process is killed, so the restart runs
     * in a fresh process.
     */
    public void reStartApp() {
        Intent intent = new Intent(moreTab.getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        moreTab.getContext().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //检查更新
    private RequestDataCallback<CheckUpdate> requestDataCallback = new RequestDataCallback<CheckUpdate>() {
        @Override
        public void dataCallback(CheckUpdate checkUpdate) {
            // A null reply is ignored with no message; error code 0 means an update is offered,
            // and any other code shows getErrorReason in a single-button dialog.
            if (checkUpdate != null) {
                if (checkUpdate.getErrorCode() == 0) {
                    showUpdateDialog(checkUpdate.getUrl(),checkUpdate);
                }else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(moreTab.getContext());
                    alertDialog.setTitle("版本升级").setIcon(R.mipmap.ic_launcher).setMessage(checkUpdate.getErrorReason()).setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.create().show();
                }
            }
        }
    };


    /**
     * The dialog body is taken from getErrorReason in both the update and the error case, so on
     * success that field carries the text shown to the user.
     */
    private void showUpdateDialog(final String downloadUrl,CheckUpdate checkUpdate) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(moreTab.getContext());

        // Only the confirm button starts the download; the negative button has no listener and
        // just closes the dialog.
        alertDialog.setTitle("版本升级").setIcon(R.mipmap.ic_launcher).setMessage(checkUpdate.getErrorReason()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startDownload(downloadUrl);

            }
        }).setNegativeButton("取消", null);
                alertDialog.create().show();
    }

    private void startDownload(String url) {
        progressDialog = new ProgressDialog(moreTab.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本");
        progressDialog.setCancelable(false);
        // The file path comes from the download URL, and the same path is later checked, deleted
        // or installed.
        final String fileSavePath = UpdateUtils.getSaveFilePath(url);
        HTTPCaller.getInstance().downloadFile(url, fileSavePath,null, new ProgressUIListener() {
            @Override
            public void onUIProgressStart(long totalBytes) {
                // The total is cast to int for the progress bar; a file of 20,000,000 bytes fits,
                // while sizes above 2,147,483,647 bytes wrap.
                progressDialog.setMax((int)totalBytes);
                progressDialog.show();
            }

            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                // Progress is in bytes, in line with setMax above, so the bar fills as numBytes
                // reaches totalBytes.
                progressDialog.setProgress((int)numBytes);
            }

            @Override
            public void onUIProgressFinish() {
                Toast.makeText(moreTab.getContext(), "下载完成", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                // The file goes to the installer only after its signature matches this app's;
                // otherwise it is deleted and an error toast is shown.
                if (!isSignedLikeThisApp(fileSavePath)) {
                    new File(fileSavePath).delete();
                    Toast.makeText(moreTab.getContext(), "安装包校验失败", Toast.LENGTH_LONG).show();
                    return;
                }
                openAPK(fileSavePath);
            }
        });
    }

    /**
     * Reads the archive's signatures and compares them with the installed package's. An unreadable
     * archive, no signatures, or a different package name returns false at once.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        Context context = moreTab.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            // Arrays.equals needs the same count and order, and Signature.equals compares the
            // signature bytes; an empty or null installed set fails.
            return own != null && own.length > 0 && Arrays.equals(own, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openAPK(String fileSavePath) {

        // NEW_TASK is set because the installer is started as a separate activity task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(fileSavePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N on, a file Uri cannot be exposed to another app, so a FileProvider
        // content Uri with a temporary read grant is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must equal the package name plus ".fileprovider" as declared for the
            // provider; getActivity() requires the fragment to still be attached.
            Uri apkUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        startActivity(intent);
    }

    /**
     * Returns the installed versionCode, or 0 when the lookup throws, so the server sees 0 as the
     * version in that case.
     */
    public static synchronized int getVersionCode(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Insets every row by 5 pixels on each side; the values are raw pixels, not dp, so spacing
     * varies with screen density.
     */
    class MyDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(5, 5, 5, 5);

        }
    }
}
