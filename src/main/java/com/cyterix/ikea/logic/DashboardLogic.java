/*
 * Requests dashboard details from the server and caches the last reply for later reads through
 * getDashBoardDetails.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import com.cyterix.ikea.entities.DashBoardDetails;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.requests.UserRequest;
import com.cyterix.ikea.utils.Defines;

public class DashboardLogic extends BaseLogic {

	private static DashboardLogic _instance;

	/**
	 * Null until the first OP_GET_DASHBOARD_DETAILS reply, and replaced by each later one.
	 */
	private DashBoardDetails dashBoardDetails;

	public DashBoardDetails getDashBoardDetails() {
		return dashBoardDetails;
	}

	// get instance of class
	public static DashboardLogic getInstance() {
		if (_instance == null) {
			_instance = new DashboardLogic();

		}
		return _instance;
	}

	// send get dashboard request
	public void getDashboardDetails(UiCallback handler) {
		sendRequest(UserRequest.getDashboardRequest(handler));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyterix.ikea.logic.BaseLogic#onNetDataDone(REST.RESTResponse,
	 * int)
	 */
	@Override
	public void onNetDataDone(RESTResponse restRes, int operationKey) {
		// Handle specific requests
		switch (operationKey) {

		case Defines.OP_GET_DASHBOARD_DETAILS:
			// Stored before notifying, so the callback and any later caller of getDashBoardDetails
			// see the same object.
			dashBoardDetails = (DashBoardDetails) restRes.getJsonObj();

			// The popped target is cast to UiCallback, and notifyCaller skips it when it is null.
			notifyCaller((UiCallback) restRes.getRequest().popTarget(),
					dashBoardDetails, operationKey);
			break;

		default:
			break;
		}

		super.onNetDataDone(restRes, operationKey);
	}

}
