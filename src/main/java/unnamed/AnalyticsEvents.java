package unnamed;

/**
 * Event ids reported through AnalyticsAgent.onEnvent.
 */
public class AnalyticsEvents {

	/** A per-app traffic limit was set (the same id the older flow-estimate screen reports). */
	public static final String FLOW_LIMIT_SET = "event_clickAppThresholdSet";
}
