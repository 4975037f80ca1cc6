/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.widget.WebDialog), which no package
 * registry serves. No network and no web page: the feed dialog shows what would be posted and,
 * once shown, completes as if the user had posted it (a "post_id" in the values), on the main
 * thread. With no open session it completes with a FacebookException instead.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    private static int postCount = 0;

    private final Session session;
    private final Bundle params;
    private final OnCompleteListener listener;
    private boolean completed = false;

    private WebDialog(Context context, Session session, Bundle params, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.params = params == null ? new Bundle() : new Bundle(params);
        this.listener = listener;
        TextView text = new TextView(context);
        text.setPadding(24, 24, 24, 24);
        text.setText("Post to Facebook\n" + this.params.getString("name", "") + "\n"
                + this.params.getString("caption", "") + "\n" + this.params.getString("link", ""));
        setContentView(text);
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
    }

    private void complete() {
        if (completed) {
            return;
        }
        completed = true;
        if (isShowing()) {
            dismiss();
        }
        if (listener == null) {
            return;
        }
        if (session == null || !session.isOpened()) {
            listener.onComplete(null, new FacebookException("No open Facebook session"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("post_id", "stub_post_" + (++postCount));
        listener.onComplete(values, null);
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle params;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.session = session;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, params, listener);
        }
    }
}
