package com.galsario.fulong.json;

/**
 * The answer to a team's trial upgrade (POST team_upgrade_trial/{team}). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongUpgradeTrialJson {
}
