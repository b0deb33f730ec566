/*
 * Carries a cover string, stored by the constructor as given.
 */
package callara.client.android.library.events.person;

public class CoverUpdateEvent {

    public String cover;

    public CoverUpdateEvent(String cover) {
        this.cover = cover;
    }
}
