/*
 * Holds one occupation with a name per language and gives each name to the LanguageBean parent
 * through its three overridden getters.
 */
package callara.client.android.library.bean;

/**
 * One occupation of a group in occupation320.json.
 */
public class OccupationBean extends LanguageBean {

    public long id;
    public String name;
    public String nameTW;
    public String nameUS;

    @Override
    protected String getNameByZH() {
        // The plain name field serves as the Chinese name.
        return name;
    }

    @Override
    protected String getNameByUS() {
        return nameUS;
    }

    @Override
    protected String getNameByTW() {
        return nameTW;
    }
}
