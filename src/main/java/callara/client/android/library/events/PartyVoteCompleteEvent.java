/*
 * Carries a party id and an item id, both stored exactly as the constructor receives them.
 */
package callara.client.android.library.events;

public class PartyVoteCompleteEvent {

    public long partyId;
    public long itemId;

    public PartyVoteCompleteEvent(long partyId, long itemId) {
        this.partyId = partyId;
        this.itemId = itemId;
    }
}
