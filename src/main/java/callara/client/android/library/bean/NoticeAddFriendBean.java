package callara.client.android.library.bean;

/**
 * Type-specific part of a friend-joined notice.
 */
public class NoticeAddFriendBean {

    public String content;
}
