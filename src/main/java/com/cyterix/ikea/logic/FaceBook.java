/*
 * Wraps the Facebook SDK session for logging in with read permissions and for posting through the
 * feed dialog. onClickFacebbokLogin opens or reopens the active session with
 * SessionStatusCallback, and every later state change runs through its call method. That method
 * asks for missing read permissions, or asks for publish permission when a post started the login,
 * or, once email is granted, fetches the user and reports to loginListener. postUsingDialog posts
 * at once when publish_actions is already granted; otherwise it logs in first and posts from the
 * login listener. Stage and cameFromPostFunction carry this progress between callbacks, and the
 * singleton keeps the latest Activity in a static field.
 */
package com.cyterix.ikea.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

public class FaceBook {

    private String userID, link, title, msg, picture, description;
    /**
     * Static and overwritten by every getInstance call, so dialogs, permission requests and
     * activity results use the Activity passed most recently.
     */
    private static Activity _activity;
    private GraphUser _user;
    /**
     * Read permissions requested at login, and requested again when email is missing after the
     * session opens.
     */
    private List<String> _permissionsToRead;
    private List<String> _permissionsToPublish;
    /**
     * Replaced on each onClickFacebbokLogin call, and the status callback reports login results
     * only to the current one.
     */
    private onFinishedFacebookLoginListener loginListener;
    private onFinishedFacebookPostingListener listener;
    /**
     * Stage is 0 at first and at each login, 1 after read permissions are requested again, and 2
     * after publish permission is requested. At stage 2, a callback exception repeats the publish
     * request instead of reporting a login error.
     */
    private int Stage = 0;
    private static FaceBook _instance;
    private SessionTracker mSessionTracker;
    private Session mCurrentSession;
    /**
     * Set by postUsingDialog when publish permission is missing, and cleared by the status
     * callback when it makes the publish request, so only a login started from posting asks for
     * publish_actions.
     */
    private boolean cameFromPostFunction = false;

    /**
     * One callback instance serves every open and permission request, so all session state changes
     * reach SessionStatusCallback.call.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    private FaceBook(Activity activity) {
        _activity = activity;
        _permissionsToRead = new ArrayList<String>();
        _permissionsToRead.add("email");
        _permissionsToRead.add("public_profile");
        _permissionsToRead.add("user_birthday");
        _permissionsToRead.add("user_relationships");
        _permissionsToRead.add("user_relationship_details");
        _permissionsToPublish = new ArrayList<String>();
        // Publish permission is kept apart because the SDK asks for read and publish permissions
        // through separate calls.
        _permissionsToPublish.add("publish_actions");

    }

    /**
     *
     * get instance
     *
     * @param activity the current activity
     * @return FaceBook instance
     */
    public static FaceBook getInstance(Activity activity) {

        // The first call creates the instance with this activity; later calls reuse it and only
        // swap the stored activity.
        if (_instance == null) {
            _instance = new FaceBook(activity);

        }

        _activity = activity;

        return _instance;
    }

    public Session checkIfSessionIsAlive() {
        // Returns whatever session the SDK holds as active, which is null after clearSession until
        // a new login.
        return Session.getActiveSession();
    }

    /**
     * a callback that the caller shall call in his ActivityOnResult
     *
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent data
     */
    public void getSession(int requestCode, int resultCode, Intent data) {
        // Does nothing without an active session. Otherwise the session completes its pending
        // login or permission flow from this result, and any exception is printed and dropped.
        if (Session.getActiveSession() != null) {
            try {
                Session.getActiveSession().onActivityResult(_activity, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * a login request for facebook.
     *
     * @param listener listener for callbacks
     */
    public void onClickFacebbokLogin(onFinishedFacebookLoginListener listener) {
        loginListener = listener;
        // Reset so that a publish stage left from an earlier post does not change how callback
        // errors are handled.
        Stage = 0;

        Session session = Session.getActiveSession();

        // A missing, already opened or closed session gets a fresh active session with login UI
        // allowed. Only a session that exists but is not yet opened is opened for read in place.
        if (session == null || session.isOpened() || session.isClosed()) {
            Session.openActiveSession(_activity, true, _permissionsToRead, statusCallback);
        } else {
            session.openForRead(new Session.OpenRequest(_activity)
                    .setPermissions(_permissionsToRead)
                    .setCallback(statusCallback));
        }


    }

    /**
     * a request to post on facebook wall
     */
    private void post(String userId, String linkArg, String titleArg,
            String msg, String picture, String description,
            final onFinishedFacebookPostingListener listener) {

        // The msg argument is sent as the caption and the title as the name of the feed dialog
        // parameters.
        Bundle postParams = new Bundle();
        // Posting Text in FeedDialog
        postParams.putString("caption", msg);
        // Link to the content
        postParams.putString("link", linkArg);
        // Description of the link
        postParams.putString("description", description);
        // link to the image we posting in feed dialog
        postParams.putString("picture", picture);

        // name to link
        postParams.putString("name", titleArg);


        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
                _activity, Session.getActiveSession(), postParams))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values,
                            FacebookException error) {
                        // Success needs both no error and a post_id in the result. With no error
                        // and no post_id, the listener gets onPostError(null).
                        if (error == null) {
                            // When the story is posted, report the success
                            final String postId = values
                                    .getString("post_id");
                            if (postId != null) {
                                listener.onPostSucceed(values);
                            } else {
                                listener.onPostError(error);
                            }
                        } else {
                            // An error occurred
                            listener.onPostError(error);
                        }
                    }
                }).build();
        // Not cancelable, so the back key does not dismiss the dialog.
        feedDialog.setCancelable(false);
        feedDialog.show();


    }

    /**
     * a method to post after check for permissions - if no permission, login
     * first and post afterwards
     */
    public void postUsingDialog(final String userId, final String linkArg,
            final String titleArg, final String msg, final String picture,
            final String description,
            final onFinishedFacebookPostingListener listener) {

        this.userID = userId;
        this.link = linkArg;
        this.title = titleArg;
        this.msg = msg;
        this.description = description;
        this.listener = listener;

        final Session session = Session.getActiveSession();

        /*
         * no session - login and check again
		 */
        if (session != null && session.isOpened() && session.getPermissions().contains("publish_actions")) {
            post(userId, linkArg, titleArg, msg, picture, description,
                    listener);
            return;
        } else {
            cameFromPostFunction = true;

            // login again to check for permissions
            onClickFacebbokLogin(new FaceBook.onFinishedFacebookLoginListener() {

                // login succeed
                @Override
                public void onLoginSucceed(GraphUser user, String resultId) {
                    // Checked again after login because publish permission may still be missing.
                    // In that case the listener gets onPostToFriendCanceledAuthError and nothing
                    // is posted.
                    if (!(Session.getActiveSession().isOpened() && Session.getActiveSession().getPermissions().contains("publish_actions"))) {
                        listener
                                .onPostToFriendCanceledAuthError();
                        return;
                    }
                    post(userId, linkArg, titleArg, msg, picture, description,
                            listener);

                }

                // error on fbLogin
                @Override
                public void onLoginError(Exception exc) {
                    // A login error on the posting path ends the post as a posting error.
                    Log.i("DEBUG", "DEBUG " + exc.toString());
                    listener.onPostError(new FacebookException(exc.getMessage()));
                }
            });
        }
    }

    /**
     * when user press logout - clear the session
     */
    public void clearSession() {
        if (Session.getActiveSession() != null)
            Session.getActiveSession().closeAndClearTokenInformation();
        // Clearing the active session makes the next onClickFacebbokLogin take the branch that
        // opens a new session.
        Session.setActiveSession(null);
    }

    /*
     * fb listeners
     */
    public interface onFinishedFacebookLoginListener {

        public void onLoginSucceed(GraphUser user, String resultId);

        public void onLoginError(Exception facebookError);
    }

    public interface onFinishedFacebookPostingListener {
        public void onPostSucceed(RequestBatch batch);

        public void onPostSucceed(Bundle values);

        public void onPostError(FacebookException facebookError);


        public void onPostToFriendCanceledAuthError();

    }

    /*
     * fb session
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(final Session session, SessionState state,
                         Exception exception) {
            // Below Stage 2, an error ends this call and is reported only when its message is
            // non-empty. At Stage 2, an open session repeats the publish request and execution
            // falls through to the checks below.
            if (exception != null) {

                if (Stage != 2) {
                    if (!TextUtils.isEmpty(exception.getMessage()))
                        loginListener.onLoginError(exception);
                    return;
                } else {

                    if (session.isOpened()) {
                        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                                _activity, _permissionsToPublish);
                        session.requestNewPublishPermissions(newPermissionsRequest);
                    }

                }
            }

            try {

                if (session.isOpened()) {
                    // The branches are tried in order. Example for a post whose login returns
                    // OPENED without email: read permissions are requested and Stage becomes 1.
                    // The next call has email but no publish_actions with the flag set, so Stage
                    // becomes 2 and publish is requested. The call after that has email and the
                    // flag is cleared, so the user is fetched.
                    if (state == SessionState.OPENED
                            && !session.getPermissions().contains("email")) {

                        Stage = 1;
                        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                                _activity, _permissionsToRead);
                        session.requestNewReadPermissions(newPermissionsRequest);


                    } else if (cameFromPostFunction && !session.getPermissions().contains("publish_actions")) {
                        cameFromPostFunction = false;
                        Stage = 2;
                        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                                _activity, _permissionsToPublish);
                        session.requestNewPublishPermissions(newPermissionsRequest);
                    } else if (session.getPermissions().contains("email")) {

                        // The /me request runs asynchronously, so its result decides success, and
                        // the session's access token is passed as resultId.
                        Request.newMeRequest(session,
                                new Request.GraphUserCallback() {
                                    @Override
                                    public void onCompleted(GraphUser user,
                                                            Response response) {
                                        if (user != null) {
                                            loginListener.onLoginSucceed(user,
                                                    session.getAccessToken());
                                        } else {

                                            // A null user is reported as a generic exception,
                                            // because the response's own error is not inspected
                                            // here.
                                            loginListener
                                                    .onLoginError(new Exception(
                                                            "error"));

                                        }
                                    }
                                }).executeAsync();
                    }
                }

            } catch (Exception e) {
            }

        }
    }

}
