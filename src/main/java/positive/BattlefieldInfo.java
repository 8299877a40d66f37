/*
 * Keeps a reference to the Portia instance passed to the constructor.
 */
package positive;

public final class BattlefieldInfo {
	Portia owner;

	public BattlefieldInfo(Portia owner) {
		this.owner = owner;
	}
}
