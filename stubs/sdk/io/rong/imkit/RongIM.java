// Stand-in for RongCloud IM's kit (the SDK is not served in the API this app calls). It plays the
// chat service: connect asks the backend replacement, named by the system property rong.server,
// whether it issued the token; groups and each user's blacklist are kept in memory. The SDK's own
// conversation screens are not rebuilt: startConversationList sends the rong:// Intent they answer.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {

    private static RongIM instance;
    private static final List<Class<?>> messageTypes = new ArrayList<Class<?>>();
    private final Map<String, RongIMClient.Group> groups = new LinkedHashMap<String, RongIMClient.Group>();
    private final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String userId;
    private RongIMClient.ConnectionStatusListener statusListener;

    public static void init(Context context) {
        if (instance == null) {
            instance = new RongIM();
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * This stub throws AnnotationNotFoundException only for a null class and does not check the
     * type itself; RongCloud's SDK throws it when the class lacks its MessageTag annotation.
     */
    public static void registerMessageType(Class<?> type) throws AnnotationNotFoundException {
        if (type == null) {
            throw new AnnotationNotFoundException("no message type");
        }
        messageTypes.add(type);
    }

    /** Asks the chat service on a worker thread; the callback runs on the main thread. */
    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String user = verify(token);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (user == null) {
                            callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
                            return;
                        }
                        instance.userId = user;
                        if (instance.statusListener != null) {
                            instance.statusListener.onChanged(RongIMClient.ConnectionStatus.CONNECTED);
                        }
                        callback.onSuccess(user);
                    }
                });
            }
        }).start();
        return instance;
    }

    /**
     * This stub checks the token by posting it to the connect path of the server named by
     * rong.server and takes a 200 reply's body as the user id; RongCloud's SDK connects to its own
     * IM servers instead.
     */
    private static String verify(String token) {
        String server = System.getProperty("rong.server");
        if (server == null || token == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server + "connect").openConnection();
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public void syncGroup(List<RongIMClient.Group> list, OperationCallback callback) {
        if (userId == null) {
            callback.onError(OperationCallback.ErrorCode.NOT_CONNECTED);
            return;
        }
        groups.clear();
        for (RongIMClient.Group group : list) {
            groups.put(group.getId(), group);
        }
        callback.onSuccess();
    }

    /** Leaves the chat service; the blacklists stay with their users. */
    public void disconnect(boolean receivePush) {
        if (userId == null) {
            return;
        }
        userId = null;
        if (statusListener != null) {
            statusListener.onChanged(RongIMClient.ConnectionStatus.DISCONNECTED);
        }
    }

    /** Opens the conversation list the way the kit does: a rong:// view Intent for this app. */
    public void startConversationList(Context context) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void addToBlacklist(final String targetId, final OperationCallback callback) {
        changeBlacklist(targetId, true, callback);
    }

    public void removeFromBlacklist(final String targetId, final OperationCallback callback) {
        changeBlacklist(targetId, false, callback);
    }

    /**
     * This stub keeps each blacklist only in this process's memory, keyed by the connected user,
     * so it is lost when the process ends; RongCloud's SDK keeps blacklists on its servers.
     */
    private void changeBlacklist(final String targetId, final boolean add, final OperationCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onError(OperationCallback.ErrorCode.NOT_CONNECTED);
                } else if (targetId == null || targetId.length() == 0) {
                    callback.onError(OperationCallback.ErrorCode.INVALID_PARAMETER);
                } else {
                    if (add) {
                        blacklist(userId).add(targetId);
                    } else {
                        blacklist(userId).remove(targetId);
                    }
                    callback.onSuccess();
                }
            }
        });
    }

    public void getBlacklistStatus(final String targetId, final GetUserBlacklistCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onError(GetUserBlacklistCallback.ErrorCode.NOT_CONNECTED);
                } else if (targetId == null || targetId.length() == 0) {
                    callback.onError(GetUserBlacklistCallback.ErrorCode.INVALID_PARAMETER);
                } else {
                    callback.onSuccess(blacklist(userId).contains(targetId)
                            ? RongIMClient.BlacklistStatus.EXIT_BLACK_LIST
                            : RongIMClient.BlacklistStatus.NOT_EXIT_BLACK_LIST);
                }
            }
        });
    }

    private Set<String> blacklist(String owner) {
        Set<String> set = blacklists.get(owner);
        if (set == null) {
            set = new HashSet<String>();
            blacklists.put(owner, set);
        }
        return set;
    }

    /** The groups last synced, for whoever reads the chat service's state. */
    public List<RongIMClient.Group> getGroups() {
        return new ArrayList<RongIMClient.Group>(groups.values());
    }

    public abstract static class OperationCallback {
        public enum ErrorCode {
            NOT_CONNECTED(-1, "not connected"),
            INVALID_PARAMETER(-2, "invalid parameter");

            private final int value;
            private final String message;

            ErrorCode(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }

        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class GetUserBlacklistCallback {
        public enum ErrorCode {
            NOT_CONNECTED(-1, "not connected"),
            INVALID_PARAMETER(-2, "invalid parameter");

            private final int value;
            private final String message;

            ErrorCode(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }

        public abstract void onSuccess(RongIMClient.BlacklistStatus status);

        public abstract void onError(ErrorCode errorCode);
    }
}
