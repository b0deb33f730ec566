package callara.client.android.library.bean;

/**
 * The user's coins, diamonds and charm.
 */
public class UserWalletInfo {

    public int coin;
    public int diamond;
    public int charmValue;
    /**
     * Charm already exchanged for coins.
     */
    public int exchangeCharm;
    /**
     * Coins the remaining charm can be exchanged for.
     */
    public int canExchangeCoin;
}
