/*
 * UserState that also carries one Friend result, null until setResult is called.
 */
package unnamed;

public final class ResultHolder extends UserState {

    private Friend result;

	public final Friend getResult() {
        return result;
    }

    public final void setResult(Friend result) {
        this.result = result;
    }
	
}
