/*
 * Hosts the side navigation menu: a ListView of Config.opcionesMenu entries inside a DrawerLayout,
 * wired to the action bar toggle. The host activity must implement NavigationDrawerCallbacks.
 * selectItem records the position, checks the row, closes the drawer and forwards the position to
 * the activity. The activity calls setUp once the views exist, since it needs the drawer layout
 * and the action bar; it opens the drawer on first use unless state is being restored. The
 * selected position survives recreation through the saved instance bundle.
 */
package es.rentador.pickpack;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {
	/**
	 * Index into Config.opcionesMenu; read back from the saved bundle in onCreate and written in
	 * onSaveInstanceState.
	 */
	private int selectedPosition = 0;
	/**
	 * True when onCreate received a saved bundle, which stops setUp from opening the drawer again
	 * after recreation.
	 */
	private boolean fromSavedState;
	private ListView drawerList;
	private DrawerLayout drawerLayout;
	private View containerView;
	private NavigationDrawerCallbacks callbacks;
	/**
	 * Created in setUp; onConfigurationChanged and onOptionsItemSelected call it directly, so they
	 * rely on setUp having run.
	 */
	ActionBarDrawerToggle drawerToggle;
	/**
	 * Read from the default shared preferences key navigation_drawer_learned, and forced to false
	 * when Config.ABRIR_DRAWER_SIEMPRE is set.
	 */
	boolean userLearnedDrawer;

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Each step is null-checked because onCreate calls this before onCreateView and setUp have set
	 * the list and layout; the callback is already set by onAttach at that point.
	 */
	final void selectItem(int position) {
		selectedPosition = position;
		if (drawerList != null) {
			drawerList.setItemChecked(position, true);
		}
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(containerView);
		}
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}

	/**
	 * The cast requires the host to be an AppCompatActivity.
	 */
	private ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * fragmentId names the drawer's container view in the activity layout; closeDrawer, openDrawer
	 * and isDrawerOpen all act on that view.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		containerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The same toggle is also stored on the host activity, so the host must extend
		// BaseActivity.
		drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		((BaseActivity) getActivity()).drawerToggle = drawerToggle;
		// open the drawer until the user has learned about it, unless restoring state
		if (!userLearnedDrawer && !fromSavedState) {
			this.drawerLayout.openDrawer(containerView);
		}
		// Posted to the drawer's message queue, so DrawerSyncRunnable runs after setUp returns
		// rather than during it.
		this.drawerLayout.post(new DrawerSyncRunnable(this));
		// The toggle listens to the drawer so its action bar indicator follows opening and
		// closing.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * False before setUp, while drawerLayout is still null.
	 */
	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(containerView);
	}

	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Lets onOptionsItemSelected receive the home button so the toggle can handle it.
		setHasOptionsMenu(true);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails here with a message naming it; the
		// return only leaves the try block.
		try {
			callbacks = (NavigationDrawerCallbacks) activity;
			return;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
		if (Config.ABRIR_DRAWER_SIEMPRE)
			userLearnedDrawer = false;
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			fromSavedState = true;
		}
		// Fires the callback with position 0 or the restored one, so the activity shows content
		// before the drawer view exists.
		selectItem(selectedPosition);
	}

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		drawerList = (ListView) layoutInflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
		drawerList.setAdapter(new DrawerItemAdapter(getActivity(), R.layout.row_drawer, Config.opcionesMenu));
		// Checks the row again because selectItem ran in onCreate while drawerList was still null.
		drawerList.setItemChecked(selectedPosition, true);
		return drawerList;
	}

	public void onDetach() {
		super.onDetach();
		// Clearing the reference stops selectItem from calling an activity the fragment has left.
		callbacks = null;
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The toggle consumes the home button; other items go to the default handling.
		if (drawerToggle.onOptionsItemSelected(menuItem))
			return true;
		else
			return super.onOptionsItemSelected(menuItem);
	}

	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("selected_navigation_drawer_position", selectedPosition);
	}

	/**
	 * Row adapter that reuses inflated rows through a DrawerRowHolder stored in each row's tag.
	 */
	class DrawerItemAdapter extends ArrayAdapter<MenuOption> {

		private List<MenuOption> items;
		private int layoutResId;
		private Context context;

		public DrawerItemAdapter(Context context, int layoutResourceId, List<MenuOption> listItems) {
			super(context, layoutResourceId, listItems);
			this.items = listItems;
			this.context = context;
			this.layoutResId = layoutResourceId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vLinear;
			DrawerRowHolder drawerHolder;

			MenuOption menuItem = items.get(position);
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				vLinear = inflater.inflate(layoutResId, parent, false);
				drawerHolder = new DrawerRowHolder(vLinear);
				vLinear.setTag(drawerHolder);
			} else {
				vLinear = convertView;
				drawerHolder = (DrawerRowHolder) vLinear.getTag();
			}
			drawerHolder.getTitle().setText(menuItem.title.toString());
			// An iconResId of 0 means no icon, so the image is hidden.
			if (menuItem.iconResId == 0) {
				drawerHolder.getIcon().setVisibility(View.GONE);
			} else {
				drawerHolder.getIcon().setImageResource(menuItem.iconResId);
				if (Config.TIENE_FILTRO_COLOR_DRAWER)
					drawerHolder.getIcon().setColorFilter(getResources().getColor(R.color.DrawerColorFilter), PorterDuff.Mode.MULTIPLY);
				drawerHolder.getIcon().setVisibility(View.VISIBLE);
			}
			// Options that need networking show a lock while Config.ID_PERFIL_NETWORKING is 0.
			// Each lock view is recorded once in the shared static list Config.NETWORKING_LOCKS,
			// which is created on first use; recycled rows bring back the same ImageView, and the
			// contains check stops it from being added twice.
			if (menuItem.requiresNetworking && Config.ID_PERFIL_NETWORKING == 0) {
				drawerHolder.getLock().setVisibility(View.VISIBLE);
				if (Config.NETWORKING_LOCKS == null)
					Config.NETWORKING_LOCKS = new ArrayList<ImageView>();
				if (!Config.NETWORKING_LOCKS.contains(drawerHolder.getLock()))
					Config.NETWORKING_LOCKS.add(drawerHolder.getLock());
			} else {
				drawerHolder.getLock().setVisibility(View.GONE);
			}
			// Only the first row shows the header image; the GONE branch matters because a
			// recycled row may have shown it before.
			if (position == 0)
				drawerHolder.getHeader().setVisibility(View.VISIBLE);
			else
				drawerHolder.getHeader().setVisibility(View.GONE);

			// indent the row according to its menu level
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) drawerHolder.getRow().getLayoutParams();
			// The left margin is level times the level-one dimension in pixels: with a dimension
			// of 24 px, level 2 indents 48 px and level 0 not at all; the cast truncates any
			// fraction.
			params.setMargins((int) (menuItem.level * getResources().getDimension(R.dimen.DrawerMarginLevel1)), 0, 0, 0);
			drawerHolder.getRow().setLayoutParams(params);

			return vLinear;
		}

		/**
		 * Each child view is found on first access and cached, so rebinding a recycled row skips
		 * findViewById.
		 */
		class DrawerRowHolder {
			View rowView;
			ImageView icon;
			TextView title;
			ImageView header;
			LinearLayout row;
			ImageView lock;

			DrawerRowHolder(View rowView) {
				this.title = null;
				this.icon = null;
				this.header = null;
				this.row = null;
				this.lock = null;
				this.rowView = rowView;
			}

			ImageView getIcon() {
				if (icon == null)
					icon = (ImageView) rowView.findViewById(R.id.ivDrawer);
				return icon;
			}

			ImageView getHeader() {
				if (header == null)
					header = (ImageView) rowView.findViewById(R.id.imgHeadDrawer);
				return header;
			}

			ImageView getLock() {
				if (lock == null)
					lock = (ImageView) rowView.findViewById(R.id.imgDrawerLock);
				return lock;
			}

			TextView getTitle() {
				if (title == null) {
					title = (TextView) rowView.findViewById(R.id.txtDrawer);
				}
				return title;
			}

			LinearLayout getRow() {
				if (row == null)
					row = (LinearLayout) rowView.findViewById(R.id.llDrawerRow);
				return row;
			}
		}

	}

}
