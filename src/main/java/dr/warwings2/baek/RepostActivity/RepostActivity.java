/*
 * Repost screen. It reads the account, a local file path and an optional caption from the
 * launching intent and shows them. On the button press it copies the caption to the clipboard and
 * sends the file to Instagram through a FileProvider content URI. The imgPath extra is required,
 * because the preview builds a File from it straight away.
 */
package dr.warwings2.baek.RepostActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.R;
import dr.warwings2.baek.base.StaticUtils;

/**
 * 转发页面：显示图片或视频、账号与文本，转发时复制文本并发送文件到 Instagram
 */
public class RepostActivity extends Activity {
    private String mImgPath;
    private String mUserContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost);
        Intent intent = getIntent();
        String accountNumber = intent.getStringExtra("accountNumber");
        mImgPath = intent.getStringExtra("imgPath");
        mUserContent = intent.getStringExtra("userContent");

        TextView account = (TextView) findViewById(R.id.repost_account);
        account.setTypeface(ImageDownloaderApplication.TextFont);
        account.setText("@" + accountNumber);
        TextView content = (TextView) findViewById(R.id.repost_content);
        // Without a caption the text view is hidden rather than left empty.
        if (mUserContent == null) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(mUserContent);
        }
        Glide.with(this).load(new File(mImgPath)).into((ImageView) findViewById(R.id.repost_img));

        StaticUtils.returnMethod(this, findViewById(R.id.repost_return));
        findViewById(R.id.repost_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repost();
            }
        });
    }

    private void repost() {
        try {
            // 文本复制到剪贴板，发布时可以粘贴
            if (mUserContent != null) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", mUserContent));
            }
            // The authority passed is the package name, so a FileProvider with that authority
            // covering this path must be declared. Otherwise getUriForFile throws, and the catch
            // below only prints it.
            Uri uri = FileProvider.getUriForFile(this, getPackageName(), new File(mImgPath));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(mImgPath.endsWith("mp4") ? "video/*" : "image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Read permission lets the receiving app open the content URI without access to this
            // app's files.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setPackage limits the share to Instagram; if it is not installed, startActivity
            // throws and the error is only printed.
            share.setPackage(StaticUtils.INSTAGRAM_APP_NAME);
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
