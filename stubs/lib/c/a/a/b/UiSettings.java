// Stands in for the AMap map SDK's UiSettings (unnamed in the code): c() shows or hides the zoom
// buttons.
package c.a.a.b;

public class UiSettings {
    private final m mapView;

    UiSettings(m mapView) {
        this.mapView = mapView;
    }

    public void c(boolean enabled) {
        mapView.setZoomControlsEnabled(enabled);
    }
}
