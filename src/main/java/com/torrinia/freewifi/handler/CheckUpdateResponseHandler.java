/*
 * Handles the reply to an update check and, when the server offers a new version, shows a dialog
 * whose confirm button starts the download through App.startUpdate. onSuccess keeps the download
 * URL and size from the reply in fields, and onClick passes them on later. The dialog therefore
 * acts only on data from the last successful reply. A forced update gets a confirm-only dialog
 * that cannot be cancelled, while an optional one gets yes/no buttons and can be dismissed.
 */
package com.torrinia.freewifi.handler;

import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.torrinia.freewifi.App;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.activity.BaseActivity;
import com.torrinia.freewifi.json.CheckUpdateJsonObjectResult;

import org.apache.http.Header;

public class CheckUpdateResponseHandler extends MyJsonHttpResponseHandler<CheckUpdateJsonObjectResult> implements OnClickListener {

    BaseActivity owner;
    /**
     * A reply with no update shows a toast only when this is true.
     */
    boolean triggerByUser = false;
    private String url;
    private long fileSize;

    public CheckUpdateResponseHandler(BaseActivity owner, boolean triggerByUser) {
        this.owner = owner;
        this.triggerByUser = triggerByUser;
    }

    @Override
    protected CheckUpdateJsonObjectResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        super.parseResponse(rawJsonData, isFailure);
        // A result object is built even when isFailure is true, so onFailure also receives a
        // parsed reply; the value from super.parseResponse is not used.
        CheckUpdateJsonObjectResult jsonObjectResult = new CheckUpdateJsonObjectResult();
        jsonObjectResult.setRawResponse(rawJsonData);
        return jsonObjectResult;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CheckUpdateJsonObjectResult response) {
        if (response != null) {
            url = response.getUrl();
            fileSize = response.getFileSize();
            // The checks run in this order, so needUpdate is asked before needForceUpdate and the
            // first one that is true decides which dialog appears.
            if (response.noUpdate() && triggerByUser) {
                /** 手动操作且当前已经是最新版本时进行Toast提示 */
                owner.showToast(R.string.update_no_update);
            } else if (response.needUpdate()) {
                // 建议更新
                showUpdateDialog(response.getTips(), false);
            } else if (response.needForceUpdate()) {
                // 强制更新
                showUpdateDialog(response.getTips(), true);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CheckUpdateJsonObjectResult errorResponse) {
        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
    }


    protected void showUpdateDialog(String msg, boolean forceUpdate) {
        DialogPlus.Builder builder = new DialogPlus.Builder(owner);
        builder.setHeader(R.layout.view_dialog_header)
                .setContentHolder(new ViewHolder(R.layout.view_dialog_content_msg))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener(this);
        if (forceUpdate) {
            // 强制更新
            builder.setFooter(R.layout.view_dialog_footer_confirm)
                    .setCancelable(false);
        } else {
            // 建议更新
            builder.setFooter(R.layout.view_dialog_footer_yes_no)
                    .setCancelable(true);
        }
        // The dialog's views are looked up only after create(), which builds them from the header,
        // content and footer layouts set above.
        DialogPlus dialog = builder.create();
        // 初始化视图
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(R.string.update_has_update);
        TextView msgView = (TextView) dialog.findViewById(R.id.dialog_msg);
        msgView.setText(msg);
        TextView updateView = (TextView) dialog.findViewById(R.id.dialog_button_yes);
        updateView.setText(R.string.update);
        // 显示更新提示对话框
        dialog.show();
    }

    @Override
    public void onClick(DialogPlus dialogPlus, View view) {
        // Any click that reports a view closes the dialog, in the forced case too; only the yes
        // button starts the download, using the url and fileSize saved by onSuccess.
        if (view != null) {
            if (view.getId() == R.id.dialog_button_yes) {
                owner.showToast(R.string.download_ing);
                App app = (App) owner.getApplication();
                app.startUpdate(url, fileSize);
            }
            dialogPlus.dismiss();
        }
    }
}
