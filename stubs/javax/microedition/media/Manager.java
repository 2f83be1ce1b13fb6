// Stand-in for MMAPI's Manager, whose copy in MicroEmulator's jar gives no player at all; it comes
// first on the class path and gives the camera stand-in for "capture://video".
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!locator.equals("capture://video"))
			throw new MediaException("No player for " + locator);
		return new CameraPlayer();
	}
}
