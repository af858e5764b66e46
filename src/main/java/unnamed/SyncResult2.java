package unnamed;

public class SyncResult2 {

    /** 0 = Up-to-date, -1 = Error, -2 = Synchronization disabled, > 0 = #Synch. */
    final int resultCode;

    /** 0 = No message, > 0 = Message resource ID. */
    final int messageResId;

    public SyncResult2(int resultCode, int messageResId) {
        this.resultCode = resultCode;
        this.messageResId = messageResId;
    }
}
