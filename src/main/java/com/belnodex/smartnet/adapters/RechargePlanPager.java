/*
 * Builds the plan tabs of a ViewPager: each position from 0 to 5 gets a new fragment of a fixed
 * plan type, with the operator and circle names as arguments. getItem first rewrites some recharge
 * operator names into the names the plan screens use. The number of tabs comes from the
 * constructor.
 */
package com.belnodex.smartnet.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belnodex.smartnet.fragments.Fulltalktime;
import com.belnodex.smartnet.fragments.Roaming;
import com.belnodex.smartnet.fragments.SpecialRechargeFragment;
import com.belnodex.smartnet.fragments.ThreeGFramgment;
import com.belnodex.smartnet.fragments.TopUpTalktime;
import com.belnodex.smartnet.fragments.TwoGFragment;

public class RechargePlanPager extends FragmentStatePagerAdapter {
    int tabCount;
    /**
     * getItem rewrites op in place, so after the first call it holds the mapped name.
     */
    String op,circlename;

    public RechargePlanPager(FragmentManager fm, int Tabcount, String op, String circle_nm){
        super(fm);
        tabCount=Tabcount;
        this.op=op;
        this.circlename=circle_nm;
    }

    @Override
    public Fragment getItem(int position){

        // Map recharge operator names to the operator names the plan screens expect
        if(op.equalsIgnoreCase("UNINOR STV")||op.equalsIgnoreCase("UNINOR RECHARGE"))
        {
            op= "UNINOR";
        }else if(op.equalsIgnoreCase("DOCOMO RECHARGE")||op.equalsIgnoreCase("DOCOMO SPECIAL"))
        {
            op= "TATA DOCOMO";
        }else if(op.equalsIgnoreCase("BSNL RECHARGE")||op.equalsIgnoreCase("BSNL TOPUP")) {
            op = "BSNL";
        }else if(op.equalsIgnoreCase("MTNL RECHARGE")||op.equalsIgnoreCase("MTNL SPECIAL")||op.equalsIgnoreCase("MTNL TOPUP")) {
            op = "MTNL MUMBAI";
        }

        // Each call makes a new Bundle, so each fragment owns its arguments under the keys
        // operator_name and circle_name.
        Bundle b = new Bundle();

        switch (position){
            case 0:
                Fulltalktime flc=new Fulltalktime();
                b.putString("operator_name",op);
                b.putString("circle_name",circlename);
                flc.setArguments(b);
                return flc;
            case 1:
                TopUpTalktime tc=new TopUpTalktime();
                b.putString("operator_name",op);
                b.putString("circle_name",circlename);
                tc.setArguments(b);
                return tc;
            case 2:
                TwoGFragment tgfs=new TwoGFragment();
                b.putString("operator_name",op);
                b.putString("circle_name",circlename);
                tgfs.setArguments(b);
                return tgfs;
            case 3:
                ThreeGFramgment threegfc=new ThreeGFramgment();
                b.putString("operator_name",op);
                b.putString("circle_name",circlename);
                threegfc.setArguments(b);
                return threegfc;
           case 4:
                Roaming roamings=new Roaming();
                b.putString("operator_name",op);
               b.putString("circle_name",circlename);
               roamings.setArguments(b);
                return roamings;
            case 5:
                SpecialRechargeFragment specialRechargeFragment= new SpecialRechargeFragment();
                b.putString("operator_name",op);
                b.putString("circle_name",circlename);
                specialRechargeFragment.setArguments(b);
                return specialRechargeFragment;
            // Only positions 0 to 5 have a fragment, so a tabCount above six makes the pager
            // request positions that return null.
            default:
                        return null;
        }
    }

    @Override
    public int getCount(){
        // Taken from the constructor as is; it decides which positions the pager requests.
        return tabCount;
    }
}
