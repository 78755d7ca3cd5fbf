// Stand-in for the traffic library's result callbacks.
package com.belbetra.kclan.ktmc;

public interface ICldKtmcListener {
	void OnUpdateResult(int ResultCode, int SvrStatus, int Property);

	void OnAuditResult(int ResultCode, int SvrStatus);

	void OnGetEventDetailResult(int ResultCode, int SvrStatus);

	void OnUpdateStatusChanged(int Property, int UpdateStatus);

	void OnEventGuidance(String GuideText, CldEventInfo EventInfo);

	void OnAuditEvent(int AuditMode, CldEventInfo EventInfo);

	void OnTMCDataChanged();

	void OnReportEventResult(int ResultCode, int SvrStatus);

	void OnUpdateRoamBroadcastResult(int ResultCode, int RoamEvtCount);
}
