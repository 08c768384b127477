/*
 * Settings screen with four tappable rows whose clicks all reach one onClick that branches on the
 * view id. The privacy and user-agreement rows open ShowPrivacyActivity with a "flag" extra of "p"
 * or "u". The feedback row opens a mail composer through ACTION_SENDTO, and the rating row opens
 * this app's market details page. The layout comes from getLayoutId, and initView does nothing.
 */
package com.example.eyeprotector.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.eyeprotector.R;
import com.example.eyeprotector.ShowPrivacyActivity;
import com.example.eyeprotector.base.BaseActivity;

public class SettingActivity extends BaseActivity {



    @BindView(R.id.view_pinfen)
    RelativeLayout pinfen;  //评分

    @BindView(R.id.view_yinsi)
    RelativeLayout yinsi; //隐私

    @BindView(R.id.view_yonghu)
    RelativeLayout yonghu; //用户协议

    @BindView(R.id.view_fankui)
    RelativeLayout fankui; //反馈






    /*手机跳转市场*/
    private void goToMarket() {
        // If no app handles market links, the method stops with a toast before building the
        // intent.
        if (!isMarketInstalled(this)) {
            Toast.makeText( this,"您的手机没有安装应用市场",Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=com.example.mysketchpadx");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 跳转到指定应用页
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When nothing resolves the intent, startActivity is skipped, so nothing is thrown and
            // no toast appears.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception localException) {
            Toast.makeText( this,"手机没有安装应用市场",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks for any activity that can handle a market details link.
     */
    public static boolean isMarketInstalled(Context context) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity could launch; a single match is enough to return true.
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() != 0;
    }

    public boolean checkApkExist(Context context,String packageName) {
        // A null or empty name returns false without querying the package manager.
        if (packageName != null && !"".equals(packageName)) {
            try {
                // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their
                // data; a NameNotFoundException means there is no such package, so the result is
                // false.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @OnClick({R.id.view_pinfen,R.id.view_yinsi,R.id.view_yonghu,R.id.view_fankui})
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.view_yinsi: //隐私
                try {
                    // Both agreement rows open ShowPrivacyActivity and differ only in the "flag"
                    // extra.
                    Intent intent = new Intent(context, ShowPrivacyActivity.class);
                    intent.putExtra("flag","p");
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.view_yonghu: //用户协议
                try {
                    Intent intent = new Intent(context, ShowPrivacyActivity.class);
                    intent.putExtra("flag","u");
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.view_fankui: //反馈
                try {
                    //调用手机发送邮件
                    Intent it = new Intent(Intent.ACTION_SENDTO); //调用外部软件
                    it.setData(Uri.parse("mailto:feedback@mail.example")); //指定收件地址
                    it.putExtra(Intent.EXTRA_SUBJECT,"邮件标题");  //邮件的主题
                    it.putExtra(Intent.EXTRA_TEXT,"邮件内容"); //邮件的内容
                    startActivity(it);//发送邮件
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                    Toast.makeText(context, "暂时无法反馈，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.view_pinfen: //评分
                try {
                    // Builds the market link from this app's own package name; any failure, such
                    // as having no market app, shows a toast instead.
                    Uri uri = Uri.parse("market://details?id=" +context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "暂时无法评价，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;

    }

    /**
     * Left empty because the rows are bound and wired by the annotations above.
     */
    @Override
    protected void initView() {

    }
}
