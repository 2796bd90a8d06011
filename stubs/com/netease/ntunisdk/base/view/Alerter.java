package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the UniSDK framework's dialog (host code that can't be had): an AlertDialog with
 * title, message and confirm button. With a span given, the message is read as HTML and each
 * link {@code <a href="ACTION">text</a>} in it, when clicked, hands ACTION to that span.
 */
public class Alerter {

    private final Context ctx;

    private AlertDialog dialog;

    public Alerter(Context ctx) {
        this.ctx = ctx;
    }

    public void showDialog(String title, String message, String positive,
                           DialogInterface.OnClickListener listener, final NtSdkStringClickableSpan span) {
        CharSequence text = message;
        if (span != null) {
            SpannableStringBuilder linked = new SpannableStringBuilder(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            for (URLSpan link : linked.getSpans(0, linked.length(), URLSpan.class)) {
                final String action = link.getURL();
                linked.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        span.setAction(action);
                        span.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        span.updateDrawState(ds);
                    }
                }, linked.getSpanStart(link), linked.getSpanEnd(link), linked.getSpanFlags(link));
                linked.removeSpan(link);
            }
            text = linked;
        }
        dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(text)
                .setPositiveButton(positive, listener).show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
