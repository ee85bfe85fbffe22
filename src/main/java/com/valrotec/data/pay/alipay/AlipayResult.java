/*
 * Keeps only resultStatus from the pay result. A null map or a missing key leaves it null, so
 * compare against a constant first.
 */
package com.valrotec.data.pay.alipay;

import java.util.Map;

/**
 * The result map of PayTask.payV2; its "resultStatus" is 9000 (paid), 6001 (cancelled), 4000
 * (failed) and so on.
 */
class AlipayResult
{
	private String resultStatus;

	AlipayResult(Map<String, String> rawResult)
	{
		if( rawResult != null )
		{
			resultStatus = rawResult.get("resultStatus");
		}
	}

	String getResultStatus()
	{
		return resultStatus;
	}
}
