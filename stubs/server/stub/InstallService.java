/*
 * Stand-in for the points service's install report and reward endpoints (/install, /earn).
 * It records installs and answers that no reward is due (4000), unless a test's own setReward call
 * has told it to reward.
 */
package stub;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InstallService implements PointsService.Endpoint {

	private static final Set<String> INSTALLS = new HashSet<String>();
	private static float reward;

	private final boolean earn;

	private InstallService(boolean earn) {
		this.earn = earn;
	}

	static void register() {
		PointsService.handle("/install", new InstallService(false));
		PointsService.handle("/earn", new InstallService(true));
	}

	/** Test-only: from now on every earn request credits amount (0: none) until reset. */
	public static synchronized void setReward(float amount) {
		reward = amount;
	}

	/** Whether account reported the install of offer id. */
	static synchronized boolean installed(String account, String id) {
		return INSTALLS.contains(account + "/" + id);
	}

	public static synchronized void reset() {
		INSTALLS.clear();
		reward = 0;
	}

	public String answer(Map<String, String> params) {
		String account = PointsService.account(params);
		synchronized (InstallService.class) {
			if (!earn) {
				// one install of an offer per account
				if (!INSTALLS.add(account + "/" + params.get("id"))) {
					return PointsService.reply(3000, null);
				}
				return PointsService.reply(0, String.valueOf(INSTALLS.size()));
			}
			if (reward <= 0) {
				return PointsService.reply(4000, null);
			}
			PointsService.add(account, reward);
			return PointsService.reply(0, String.valueOf((int) reward));
		}
	}
}
