package eco.app.ebook.viewer;

/**
 * 기기 등록(RegDevice.aspx) 결과: Result ("Y" when the device was registered) and Message.
 */
public class OPMSRegisterDeviceVO {
	private String result;
	private String message;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
