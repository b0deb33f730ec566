/*
 * Holds a list of BindAccount in accounts, with no paging.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.BindAccount;

import java.util.List;

public class GetBindAccountsBean {
    public List<BindAccount> accounts;
}
