/*
 * Plain holder for one recharge record: the order id, amount and state are all kept as strings
 * with get/set pairs and no checks, so callers convert them.
 */
package com.taldatec.sdk.platform;

/**
 * 充值记录
 */
public class PayRecordInforBean {

	/**
	 * 充值单号
	 */
	private String chargeId;
	/**
	 * 充值金额
	 */
	private String chargeMoney;
	/**
	 * 充值状态："0"失败，其他成功
	 */
	private String chargeState;

	public String getChargeId() {
		return chargeId;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public String getChargeMoney() {
		return chargeMoney;
	}

	public void setChargeMoney(String chargeMoney) {
		this.chargeMoney = chargeMoney;
	}

	public String getChargeState() {
		return chargeState;
	}

	public void setChargeState(String chargeState) {
		this.chargeState = chargeState;
	}
}
