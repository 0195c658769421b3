package com.mellevik.org.recharge;

/**
 * Satellite TV (DTH) top-up page of DthActivity and of the drawer's utility entry. It takes the
 * same arguments as the other top-up pages ("country", "profile", "services", "operatorList",
 * "isRedeem") and works as OtherFragment does: operator, subscriber number, denomination,
 * confirmation.
 */
public class DthFragment extends OtherFragment {

    public static DthFragment newInstance() {
        return new DthFragment();
    }
}
