package com.mellevik.org.recharge;

/**
 * Mobile recharge page of RechargeActivity. It takes the same arguments as the other top-up pages
 * ("country", "profile", "services", "operatorList", "isRedeem") and works as OtherFragment does:
 * operator, number, denomination, confirmation.
 */
public class RechargeFragment extends OtherFragment {

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }
}
