package com.belnodex.smartnet.activities;

import com.belnodex.smartnet.pojo.plans.recghargeplan_pojo.PlanDataList;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the plans of one category out of a plan reply for the plan tabs. Not an Activity despite
 * its name: nothing starts it. The filter is static, so the tabs call it through their unset
 * filterObj field without an instance.
 */
public class RechargePlanFilterActivity {

    /**
     * The plans whose category equals the given one, in their order; empty for a null list.
     */
    public static List<PlanDataList> filterByRecharegePlans(List<PlanDataList> plans, String category) {
        // A new list is built on every call, and the given list is left unchanged.
        List<PlanDataList> filtered = new ArrayList<>();
        if (plans != null) {
            for (PlanDataList plan : plans) {
                // category must not be null. Plans with a null category never match, and the match
                // is case-sensitive.
                if (category.equals(plan.getCategory())) {
                    filtered.add(plan);
                }
            }
        }
        return filtered;
    }
}
