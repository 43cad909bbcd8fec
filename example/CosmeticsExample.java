import com.talvolio.resourcefulcosmetics.ResourcefulCosmetics;
import com.talvolio.resourcefulcosmetics.UserCache;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An example caller of the library, run against the stand-in server from stubs/:
 * <pre>
 *     CosmeticsExample endpoint uuid username serverId [cosmetic to select] [code to redeem]
 * </pre>
 */
public class CosmeticsExample {

	/**
	 * The example's own cosmetic type, made by the deserializer.
	 */
	record Cosmetic(String id, String name) {}

	public static void main(String[] args) {
		List<Cosmetic> registry = new ArrayList<>();
		// create reports init errors to the third argument instead of throwing, so the lines below
		// still run.
		ResourcefulCosmetics<Cosmetic> api = ResourcefulCosmetics.create(args[0], (id, json) -> {
			Cosmetic cosmetic = new Cosmetic(id, json.get("name").getAsString());
			registry.add(cosmetic);
			return cosmetic;
		}, e -> System.out.println("Init error: " + e));
		System.out.println("Registry: " + registry.size() + " cosmetics");

		UUID player = UUID.fromString(args[1]);
		try {
			api.login(player, args[2], args[3]);
			UserCache cosmetics = api.getCosmetics(player, true);
			System.out.println("Available: " + cosmetics.available() + ", selected: " + cosmetics.selected());
			if (args.length > 4) {
				api.setCosmetic(player, args[4]);
				System.out.println("Selected " + args[4]);
			}
			if (args.length > 5) {
				api.claimCosmetic(player, args[5]);
				// cosmetics was read before the claim, and the claim updates that same cache.
				System.out.println("Redeemed " + args[5] + ", available: " + cosmetics.available());
			}
		} catch (Exception e) {
			System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		// This is outside the try, so it runs even when login fails. The selection comes from what
		// create loaded, with no session.
		System.out.println("Selected cosmetic: " + api.getSelectedCosmetic(player));
	}
}
