/*
 * Home screen that hosts the record and settings fragments in a ViewPager driven by a two-tab
 * bottom bar. onInit links the pager and the tab bar so each follows the other. It also copies the
 * user and the period data from the launching Intent into RecordFragment's static fields, which
 * the rest of this class reads. Switching tabs serialises the period data into the user and pushes
 * it to the server when the user has a name. A double back press saves both objects to file,
 * pushes again and ends the process.
 */
package com.lanvotor.recordmenstuation.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lanvotor.recordmenstuation.Fragment.MoreSettingFragment;
import com.lanvotor.recordmenstuation.Fragment.RecordFragment;
import com.lanvotor.recordmenstuation.R;
import com.lanvotor.recordmenstuation.model.SaveObject;
import com.lanvotor.recordmenstuation.model.TabEntity;
import com.lanvotor.recordmenstuation.model.User;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;
import com.lanvotor.recordmenstuation.util.ToastUtil;
import com.lanvotor.recordmenstuation.util.UpdateUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private CommonTabLayout mTabLayout;
    //Viewpager
    private ViewPager mViewPager;
    //fragment链表
    private List<Fragment> list;
    /**
     * The titles and both icon arrays are indexed together when tab entries are built, so they
     * must keep the same length and order as the fragment list.
     */
    private String[] mTitles = {"首页", "更多",};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_home_unselect, R.mipmap.tab_more_unselect,
            };
    private int[] mIconSelectIds = {
            R.mipmap.tab_home_select, R.mipmap.tab_more_select
            };
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    //记录两次双击时间
    long lastTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //初始化组件
        onInit();
        //动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for WRITE_EXTERNAL_STORAGE only on API 23 and up, where runtime permissions
            // apply. At the first missing permission the loop requests the whole array once and
            // returns.
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int requestPermissionCode = 101;
            for (int i = 0; i < mPermissionList.length; i++) {
                if (checkSelfPermission(mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, requestPermissionCode);
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void onInit() {
        //获取ViewPager和命名为tl的底部标签栏组件
        mViewPager = findViewById(R.id.myViewPager);
        mTabLayout = findViewById(R.id.tl);
        //创建fragment对象
        list = new ArrayList<>();
        list.add(new RecordFragment());
        list.add(new MoreSettingFragment());
        //创建viewpageer选择适配器
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        //给viewpager设置适配器
        mViewPager.setAdapter(myPagerAdapter);
        //设置viewpager的当前fragment为首页
        mViewPager.setCurrentItem(0);
        /*创建底部标签栏的数组，添加数据*/
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        //给标签栏赋值
        mTabLayout.setTabData(mTabEntities);

        //初始化主页
        Intent intent = getIntent();
        //获取当前用户信息，赋值给RFragment静态变量user
        RecordFragment.user = (User) intent.getSerializableExtra("user");
        //获取当前用户的经期数据，赋值给RFragment静态变量saveObject
        RecordFragment.saveObject = (SaveObject) intent.getSerializableExtra("saveObject");
        //设置标签栏的点击监听
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Saving is skipped when there is no user or the user has no name. Otherwise the
                // current saveObject is stored as JSON inside the user before it is pushed.
                mViewPager.setCurrentItem(position);
                if (RecordFragment.user==null||RecordFragment.user.getName()==null){
                }else {
                    RecordFragment.user.setSaveObjectJson(JSON.toJSONString(RecordFragment.saveObject));
                    UpdateUtils.pushServer(RecordFragment.user, MainActivity.this,false);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        //viewPager的滑动监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the page changes by swiping, while tab clicks
                // drive the pager the other way.
                mTabLayout.setCurrentTab(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        // lastTime is updated on every press, so each press is compared with the one just before
        // it. Presses at 0 ms and 700 ms exit, while presses at 0 ms and 1500 ms only show the
        // hint again.
        long nowTime = System.currentTimeMillis();
        //如果两次按下的时间差小于1秒，则退出程序
        if (nowTime - lastTime < 1000) {
            super.onBackPressed();
            // Both objects are saved and pushed before System.exit, because anything placed after
            // that call would not run.
            PeriodDrawUtil.writeObjectToFile(RecordFragment.saveObject);
            PeriodDrawUtil.writeUserObjectToFile(RecordFragment.user);
            if (RecordFragment.user==null||RecordFragment.user.getName()==null){
            }else {
                RecordFragment.user.setSaveObjectJson(JSON.toJSONString(RecordFragment.saveObject));
                UpdateUtils.pushServer(RecordFragment.user, MainActivity.this,false);
            }
            //结束程序
            System.exit(0);
        } else {//两次按下时间差大于1秒，提示再按一次退出
            ToastUtil.showTextToas(this, "再按一下退出");
        }
        lastTime = nowTime;
    }

    //自定义fragment适配器
    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Serves the fragments created once in onInit, so each page keeps the same fragment
         * instance. The count and the titles follow list and mTitles.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }


        @Override
        public Fragment getItem(int position) {
            //list中装有fragment对象，返回这个fragment
            return list.get(position);
        }

    }
}
