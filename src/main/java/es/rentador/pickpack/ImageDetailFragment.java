package es.rentador.pickpack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.rentador.pickpack.image.ImageLoader;

/**
 * Shows one image, loaded from the URL given to newInstance, in the fragment's image view.
 */
public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private ImageView mImageView;
    private ImageLoader imageLoader;

    /**
     * The URL is kept only in a field, and onCreateView reads it, so it must be set before the
     * view is created.
     */
    static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        f.mImageUrl=imageUrl;
        return f;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        // Built here because it needs the host activity, which is attached by the time the view is
        // created.
        imageLoader=new ImageLoader(getActivity());
        imageLoader.displayImage(mImageUrl,mImageView);


        return v;
    }

}
