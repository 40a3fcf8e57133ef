/*
 * Builds the three pages of the home pager and their tab titles from the page position. Position 0
 * gets its own free-services fragment. Positions 1 and 2 share ServiciosFragment and differ only
 * in the state text passed to newInstance. getCount and both switches must stay in step, because
 * the tests find each page by this same position.
 */
package co.alvibex.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.alvibex.Fragmentos.ServiciosFragment;
import co.alvibex.Fragmentos.ServiciosLibresFragment;

/**
 * Home pages: the free services, then the courier's assigned ones, then the finished ones.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is already stored under the
        // pager's tag for the position, so each page is built once for each fragment manager.
        switch (position) {
            case 0:
                return new ServiciosLibresFragment();
            case 1:
                return ServiciosFragment.newInstance("Asignado");
            // Any position other than 0 and 1 lands here; with getCount at 3, only position 2 can
            // reach it.
            default:
                return ServiciosFragment.newInstance("Finalizado");
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Libres";
            case 1:
                return "Asignados";
            default:
                return "Finalizados";
        }
    }
}
