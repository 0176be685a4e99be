/*
 * Runs the SDK's server requests on background threads and turns their JSON answers into calls on
 * the main thread. Each request subclasses Task: doInBackground calls post with name and value
 * pairs, and onPostExecute picks onSuccess or onFail from the answer's code. post builds a form
 * body that starts with the app id and sends it to the configured server URL plus the request's
 * path. It returns the parsed answer, or null after any I/O error. Tasks that only report data
 * keep the logging defaults, while init, login and notification act on success.
 */
package com.talrevik.sdk.api;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrevik.R;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.AppInfo;
import com.talrevik.user.bean.InitParams;
import com.talrevik.user.bean.User;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the SDK server. Each posts name and value pairs with the app id and gets back
 * {"code": 0 on success, "msg": ..., "data": {...}}.
 */
public class SDKAPITasks {
    private static final String TAG = "RCSDK";
    private static final Gson gson = new Gson();

    /**
     * A request; onFail gets the server's message, or null when the server could not be reached.
     */
    abstract static class Task extends AsyncTask<String, Void, JsonObject> {
        /**
         * Kept for the main-thread callbacks, which use it for toasts, saving the user and
         * building notifications.
         */
        protected final Context context;

        Task(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(JsonObject answer) {
            // post returns null when the request itself failed, which lets that case be told apart
            // from a server error.
            if (answer == null) {
                onFail(null);
            } else if (answer.get("code").getAsInt() != 0) {
                onFail(answer.get("msg").getAsString());
            } else {
                // data is read as an object, so success handlers that use it need the server to
                // send one.
                onSuccess(answer.get("msg").getAsString(), answer.getAsJsonObject("data"));
            }
        }

        /**
         * The default handlers only log, prefixed with the concrete class's name, for example
         * "ExtDataTask: ok".
         */
        public void onSuccess(String msg, JsonObject data) {
            Log.i(TAG, getClass().getSimpleName() + ": " + msg);
        }

        public void onFail(String msg) {
            Log.w(TAG, getClass().getSimpleName() + " failed: " + msg);
        }
    }

    /**
     * Blocks on the network on the caller's thread, so tasks call it from doInBackground. pairs
     * alternate name and value and must have even length; with an odd count, pairs[i + 1] throws
     * ArrayIndexOutOfBoundsException.
     */
    static JsonObject post(String path, String... pairs) {
        AppInfo info = SDKUtils.getInstance().getInfo();
        try {
            // Example: appId "7" with pairs ("id", "a b") gives the body appId=7&id=a+b. Values
            // are URL-encoded but names are not.
            StringBuilder body = new StringBuilder("appId=").append(encode(info.getAppId()));
            for (int i = 0; i < pairs.length; i += 2) {
                body.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
            }
            // The full URL is the configured server URL followed directly by the path, such as
            // "login".
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getConfig().getServerUrl() + path).openConnection();
            // Ten-second limits apply to connecting and to reading; a timeout is an IOException
            // and so ends as null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // setDoOutput makes HttpURLConnection send a POST with a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses of 400 and up; that also ends as null,
            // so only successful answers are parsed.
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                // The reader is closed even when parsing throws.
                reader.close();
            }
        } catch (IOException e) {
            Log.w(TAG, path + ": " + e);
            return null;
        }
    }

    private static String encode(String value) throws IOException {
        // A null value is sent as empty, for example a missing extParams becomes extParams=.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String curUserId() {
        // Needs a logged-in user, since getCurUser is null before the first saved login.
        return UserDataUtil.getInstance().getCurUser().getUserId();
    }

    /**
     * SDK初始化：校验应用并取得初始化参数
     */
    public static class SDKInitTask extends Task {
        private final TalreVikCallBack.InitSDKCallback callback;

        public SDKInitTask(Activity activity, TalreVikCallBack.InitSDKCallback callback) {
            super(activity);
            this.callback = callback;
        }

        @Override
        protected JsonObject doInBackground(String... params) {
            // Sends the app key in addition to the app id that post adds.
            return post("init", "appKey", SDKUtils.getInstance().getInfo().getAppKey());
        }

        @Override
        public void onSuccess(String msg, JsonObject data) {
            // Stores the init params on the app info, where later requests such as the device
            // token read them.
            SDKUtils.getInstance().getInfo().setInitParams(gson.fromJson(data, InitParams.class));
            callback.initSucess(msg);
        }

        @Override
        public void onFail(String msg) {
            // A null message, meaning the server was not reached, is reported as "network error!".
            callback.initFail(msg == null ? "network error!" : msg);
        }
    }

    /**
     * 登录：账号密码，或缓存账号的令牌
     */
    public static class LoginTask extends Task {

        public LoginTask(Activity activity) {
            super(activity);
        }

        @Override
        protected JsonObject doInBackground(String... pairs) {
            // The pairs are forwarded unchanged: either loginName and password, or userId and
            // token.
            return post("login", pairs);
        }

        @Override
        public void onSuccess(String msg, JsonObject data) {
            User user = gson.fromJson(data, User.class);
            // The user is saved before the listener is called, so the listener already sees the
            // new user through UserDataUtil.
            UserDataUtil.getInstance().saveUser(context, user);
            AccountUtils.getInstance().getParamCallbackListener().loginSuccess(user);
            // Closes the login screen once success has been reported.
            AccountUtils.getInstance().closeWindow(context);
        }

        @Override
        public void onFail(String msg) {
            // Shows the server's message, or the network error text when no answer came back;
            // either way the listener gets loginFail with null.
            Toast.makeText(context, msg == null ? context.getString(R.string.talrevik_network_error) : msg, Toast.LENGTH_LONG).show();
            AccountUtils.getInstance().getParamCallbackListener().loginFail(null);
        }
    }

    /**
     * 上报角色数据
     */
    public static class ExtDataTask extends Task {

        public ExtDataTask(Context context) {
            super(context);
        }

        @Override
        protected JsonObject doInBackground(String... role) {
            // Expects five values in this order: role id, role name, zone id, zone name and level.
            // The user id is added from the cached user.
            return post("role", "userId", curUserId(), "roleId", role[0], "roleName", role[1], "zoneId", role[2],
                    "zoneName", role[3], "roleLevel", role[4]);
        }
    }

    /**
     * 上报推送令牌
     */
    public static class RegisteDeviceTokenTask extends Task {

        public RegisteDeviceTokenTask(Context context) {
            super(context);
        }

        @Override
        protected JsonObject doInBackground(String... token) {
            // Reads the sender id from the init params, so SDKInitTask must have succeeded first.
            return post("device", "senderId", SDKUtils.getInstance().getInfo().getInitParams().getGcmSenderId(),
                    "deviceToken", token[0]);
        }
    }

    /**
     * 校验订单：服务器核对购买与订单
     */
    public static class CheckOrderTask extends Task {

        public CheckOrderTask(Context context) {
            super(context);
        }

        @Override
        protected JsonObject doInBackground(String... order) {
            // The order array from InAppBillingUtil is already name and value pairs, so it is
            // posted as is.
            return post("order", order);
        }
    }

    /**
     * 根据Id取本地通知并显示，点击打开应用
     */
    public static class LoadLocalNotificationByIdTask extends Task {
        private static final String CHANNEL = "talrevik";

        public LoadLocalNotificationByIdTask(Context context) {
            super(context);
        }

        @Override
        protected JsonObject doInBackground(String... id) {
            return post("notification", "id", id[0]);
        }

        @Override
        public void onSuccess(String msg, JsonObject data) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // From Android O a notification needs a channel; creating it on every notification is
            // allowed, because an existing channel is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
            // Tapping the notification opens the class that SDKUtils reports as the launch
            // activity.
            Intent intent = new Intent(context, SDKUtils.getInstance().getLaunchIntentClass());
            // The app's own launcher icon is used as the small icon.
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(data.get("title").getAsString())
                    .setContentText(data.get("text").getAsString())
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true);
            // The notification id is the hash of the server's id string, so the same id replaces
            // the earlier notification instead of adding another.
            manager.notify(data.get("id").getAsString().hashCode(), builder.build());
        }
    }
}
