package com.vellenex.app.data.clinical;

/**
 * Declares no fields or methods, so it carries no behaviour.
 */
public final class PhysicianPlanUpgradeRules$$ExternalSyntheticBackport0 {
}
