/*
 * Pairs the int signDays count with the list of SignRewardBean rewards.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SignRewardBean;

import java.util.List;

public class GetSignRewardListBean {
    public int signDays;
    public List<SignRewardBean> rewards;
}
