/*
 * Wraps a single PetNoticeHistoryBean in notice, not a list of them.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetNoticeHistoryBean;

public class GetPetNoticeHistoryBean {
    public PetNoticeHistoryBean notice;
}
