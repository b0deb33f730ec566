/*
 * Gathers the sessionId, the UserBean, several int flags and counters, pet lives and a per-purpose
 * set of hosts in one object; VistorLoginBean reuses the nested Urls type.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.UserBean;

import java.util.List;

public class LoginBean {
    public String sessionId;
    public String jumpPage;
    public UserBean user;
    public int privacy;
    public List<PetLifeBean> petLifes;
    public String disabled;
    public String inviteCode;
    public int coin;
    public int updateUserInfo;
    public int isBindPhone;
    /**
     * The same Urls type backs VistorLoginBean.urls, so a change here changes both beans.
     */
    public Urls urls;
    public long sysTime;

    /**
     * Hosts the app talks to after login, by purpose.
     */
    public static class Urls {
        /**
         * Ten String fields, one host per purpose named by the field; adding a purpose means
         * adding a field here.
         */
        public String business;
        public String session;
        public String upload;
        public String staticmap;
        public String web;
        public String store;
        public String shop;
        public String device;
        public String news;
        public String circle;
    }
}
