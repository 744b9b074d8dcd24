package air.bayue.erliu.goku;

/**
 * Class get the version code for the application.
 *
 */

public class GetVersionCode {
	
	public static void main(String[] args) {
		// Prints only the version string, so standard output holds nothing else.
		System.out.println("0.1.2");
	}
	

}
