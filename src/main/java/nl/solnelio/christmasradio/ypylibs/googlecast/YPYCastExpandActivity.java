/*
 * Shows the Cast framework's expanded media controller, with an options menu that adds a media
 * route button for picking or leaving a cast device.
 */
package nl.solnelio.christmasradio.ypylibs.googlecast;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import nl.solnelio.christmasradio.R;

public class YPYCastExpandActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);
        // The id must name an item in the menu just inflated, so this call has to follow the
        // inflate.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
