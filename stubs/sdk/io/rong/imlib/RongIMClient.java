// Stand-in for RongCloud IM's client types (the SDK is not served in the API this app calls).
package io.rong.imlib;

public class RongIMClient {

    public abstract static class ConnectCallback {
        public enum ErrorCode { TOKEN_INCORRECT, NETWORK_UNAVAILABLE }

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ConnectionStatus { CONNECTED, DISCONNECTED }

    /** The kinds of conversation; getName() is the segment used in rong:// conversation URIs. */
    public enum ConversationType {
        PRIVATE("private"),
        DISCUSSION("discussion"),
        GROUP("group"),
        CHATROOM("chatroom"),
        CUSTOMER_SERVICE("customer_service"),
        SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Whether a user is on the current user's blacklist. */
    public enum BlacklistStatus { EXIT_BLACK_LIST, NOT_EXIT_BLACK_LIST }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);
    }

    public static class Group {
        private final String id;
        private final String name;
        private final String portraitUri;

        public Group(String id, String name, String portraitUri) {
            this.id = id;
            this.name = name;
            this.portraitUri = portraitUri;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPortraitUri() {
            return portraitUri;
        }
    }
}
