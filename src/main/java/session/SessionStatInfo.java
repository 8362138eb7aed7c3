/*
 * Copies only the uid out of a LoginSession, and a null session throws NullPointerException.
 */
package session;

/**
 * 统计用的会话信息
 */
public class SessionStatInfo {
    private final String uid;

    public SessionStatInfo(LoginSession session) {
        this.uid = session.getUid();
    }

    public String getUid() {
        return uid;
    }
}
