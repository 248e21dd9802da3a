/*
 * Plain data holders for the bodies that AppApi sends and receives. Each class maps one endpoint's
 * payload onto public fields and has no behavior. Dates and times stay as Strings, so any parsing
 * is left to the code that reads them.
 */
package pro.ixveno.app.api;

import java.util.List;

public class CommonDtos {
    public static class AuthMe {
        public long id;
        public String email;
        public String role;
        public String verificationStatus;
        /**
         * Long rather than long, so a user without an organization can hold null.
         */
        public Long organizationId;
        public String username;
    }

    public static class ScheduleItem {
        public long id;
        public long organizationId;
        public int itemIndex;
        public String subject;
        public String teacherName;
        public String locationText;
        public String dateValue;
        public String scopeType;
        public String scopeKey;
        public String startsAt;
        public String endsAt;
    }

    public static class Conversation {
        public long conversationId;
        public long peerUserId;
        public String peerUsername;
        public String peerEmail;
    }

    public static class MessageItem {
        public long id;
        public long conversationId;
        public long senderUserId;
        public String senderUsername;
        public String text;
        public String sentAt;
        public boolean hidden;
    }

    public static class UserSearchItem {
        public long id;
        public String role;
        public String verificationStatus;
        /**
         * Nullable for the same reason as in AuthMe: a user found by search may belong to no
         * organization.
         */
        public Long organizationId;
        public String username;
        public String email;
    }

    public static class SendMessageRequest {
        public String recipientUsername;
        public String text;
    }

    public static class PushTokenRequest {
        public String token;
        public String platform;
    }

    /**
     * Generic wrapper for a list under a data field; the AppApi methods shown return bare lists
     * instead.
     */
    public static class ApiList<T> {
        public List<T> data;
    }
}
