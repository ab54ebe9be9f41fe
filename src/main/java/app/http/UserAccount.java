/*
 * Plain holder for an account's online ID, ID, password, phone and status, each with a getter and
 * setter and no validation. The strings start as null, and status stays at -1 until setStatus is
 * called.
 */
package app.http;

public class UserAccount {

	private String mOnlineID = null;
	private String mID = null;
	private String mPW = null;

	private String mPhone = null;
	private int mStatus = -1;

	public UserAccount(){
	}

	public String getID() {
		return mID;
	}

	public String getOnlineID() {
		return mOnlineID;
	}

	public String getPW() {
		return mPW;
	}

	public String getPhone() {
		return mPhone;
	}

	public int getStatus(){
		return mStatus;
	}


	public void setID(String id) {
		mID = id;
	}

	public void setOnlineID(String onlineID) {
		mOnlineID = onlineID;
	}

	public void setPW(String pw) {
		mPW = pw;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public void setStatus(int status){
		mStatus = status;
	}
}
