/*
 * Shows one image, loaded with an ImageLoader created in onCreateView. newInstance stores the URL
 * both in a field and under "url" in the arguments. After the system re-creates the fragment the
 * field is null, and onCreateView reads the URL back from the arguments.
 */
package es.rentador.pickpack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.rentador.pickpack.image.ImageLoader;

public class ImageDetailFragment extends Fragment {
    /**
     * Null after re-creation until onCreateView restores it from the arguments.
     */
    private String mImageUrl;
    private ImageView mImageView;
    private ImageLoader imageLoader;

    /**
     * The URL is kept in a field and in the arguments, from which onCreateView reads it again
     * when the system has rebuilt the fragment.
     */
    static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        f.mImageUrl=imageUrl;
        Bundle args=new Bundle();
        args.putString("url",imageUrl);
        f.setArguments(args);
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
        imageLoader=new ImageLoader(getActivity());
        // Falls back to the argument only when the field is empty, as it is after the system
        // rebuilt the fragment.
        if(mImageUrl==null)
            mImageUrl=getArguments().getString("url");
        // The load starts with the view just found, before it is attached to the screen.
        imageLoader.displayImage(mImageUrl,mImageView);


        return v;
    }

}
