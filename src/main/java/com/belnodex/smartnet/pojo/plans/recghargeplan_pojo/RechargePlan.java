package com.belnodex.smartnet.pojo.plans.recghargeplan_pojo;

import com.belnodex.smartnet.pojo.plans.plan.RechargePlans;

/**
 * The plan server's reply to GetRechargePlans, {"result":{"message":…,"data":[plan,…]}}. It has
 * the shape of RechargePlans, whose result (getResult) it takes over.
 */
public class RechargePlan extends RechargePlans {
}
