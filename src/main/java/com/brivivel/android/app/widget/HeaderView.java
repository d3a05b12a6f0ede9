/*
 * Draws an event header whose content comes from one of four layouts, chosen by a Mode, with its
 * height tied to its width. Callers pass either an Appearance through setApperence or an EventCard
 * through setEventCard. Each maps a header string to a mode, calls setMode to inflate that layout
 * and rebind the view fields, fills text through setText and loads images with Picasso. The view
 * fields, mEventsList and mSubtitle are shared state: setMode must run before any field is used,
 * and setApperence stores the list flag and subtitle before setText reads them.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.brivivel.android.app.R;
import com.brivivel.android.app.model.config.Appearance;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.transformation.BlurTransformation;
import com.brivivel.android.app.transformation.RoundedTransformation;
import com.brivivel.android.app.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class HeaderView extends FrameLayout {

    /**
     * Formats each end of the event date range: a start and end date render as, for example,
     * "03.14 - 03.16" in the EventCard variants.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM.dd");

    /**
     * The headerMode attribute is read as an index into values(), so the integers used in XML must
     * follow this declaration order, BANNER being 0.
     */
    public enum Mode {
        BANNER,
        TEXT_ONLY,
        ICON_COLOR,
        BLURRED_ICON
    }

    @InjectView(R.id.headline) @Optional
    TextView mHeadline;

    @InjectView(R.id.backgroud_header) @Optional
    ImageView mBackgroudHeader;

    @InjectView(R.id.date) @Optional
    TextView mDate;

    @InjectView(R.id.location) @Optional
    TextView mLocation;

    @InjectView(R.id.banner_image_view) @Optional
    ImageView mBannerImageView;

    @InjectView(R.id.placeholder_image_view) @Optional
    ImageView mPlaceholderImageView;

    /**
     * Set by init from the XML attribute and afterwards only by setMode.
     */
    private Mode mMode;
    /**
     * When true, setText shows the subtitle in place of the date and location; it stays as the
     * last setApperence call left it, and setEventCard does not change it.
     */
    private boolean mEventsList;
    /**
     * Copied from the Appearance in setApperence and read only by setText in events-list mode.
     */
    private String mSubtitle;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attr) {
        super(context, attr);
        init(attr);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Default background until setApperence, setEventCard or showPlaceholder replaces it.
        setBackgroundColor(getResources().getColor(R.color.appearance_light_blue));

        TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.HeaderView,
                        0,
                        0
                );

        try {
            // With no attribute given, the default 0 selects BANNER; the mode is only recorded
            // here and no layout is inflated until setMode is called.
            mMode = Mode.values()[a.getInteger(R.styleable.HeaderView_headerMode, 0)];
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed to 3/8 of the width
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The incoming height spec is ignored: a width of 800 px gives an exact height of 800 * 3
        // / 8 = 300 px, with integer division rounding down.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 3 / 8, MeasureSpec.EXACTLY));
    }

    public void setBanner(Appearance appConfigDetails) {
        setMode(Mode.BANNER);

        // Unlike the icon URL, the banner path is not null-guarded, so banner, its origin and
        // cropUrl must all be set; a URL equal to the builder_header_image_url resource is swapped
        // for the bundled asset.
        if (appConfigDetails.banner.origin.cropUrl.equals(getContext().getString(R.string.builder_header_image_url))) {
            Picasso.with(getContext())
                    .load("file:///android_asset/header_image.png")
                    .fit().centerCrop()
                    .into(mBannerImageView);

        } else {
            Picasso.with(getContext())
                    .load(appConfigDetails.banner.origin.cropUrl)
                    .fit().centerCrop()
                    .into(mBannerImageView);

        }
    }

    public void setTextOnly(Appearance appConfigDetails) {
        setMode(Mode.TEXT_ONLY);

        setText(appConfigDetails.headline, appConfigDetails.dates, appConfigDetails.location);
    }

    public void setIconColor(Appearance appConfigDetails, final int color) {
        setMode(Mode.ICON_COLOR);
        setText(appConfigDetails.headline, appConfigDetails.dates, appConfigDetails.location);

        // The ICON_COLOR layout must give banner_image_view a GradientDrawable background or this
        // cast fails; the stroke is set to header_icon_border when framed and to width 0
        // otherwise, in a darker shade of the header color.
        GradientDrawable gradientDrawable = (GradientDrawable) mBannerImageView.getBackground();
         if (appConfigDetails.framed) {
            gradientDrawable.setStroke(
                    (int) getResources().getDimension(R.dimen.header_icon_border),
                    Utils.darkerColor(color)
            );
        } else {
            gradientDrawable.setStroke(0, Utils.darkerColor(color));
        }

        // Falls back to the given default when icon, origin or cropUrl is null, instead of
        // throwing.
        String url = Utils.nullSafe(() -> appConfigDetails.icon.origin.cropUrl, "");
        if (url.equals(getContext().getString(R.string.builder_header_image_url))) {
            url = "file:///android_asset/header_image.png";
        }

        // The callback colors the view it loaded into. A later setMode may have re-bound the field
        // to another view or to null by then.
        final ImageView banner = mBannerImageView;
        // Picasso shows placeholder_event while loading and on failure; the second
        // RoundedTransformation argument is event_icon_border only when framed.
        Picasso.with(getContext())
                .load(url)
                .fit().centerCrop()
                .placeholder(R.drawable.placeholder_event)
                .error(R.drawable.placeholder_event)
                .transform(new RoundedTransformation(getContext().getResources().getDimensionPixelSize(R.dimen.round_radius),
                        appConfigDetails.framed ? getContext().getResources().getDimensionPixelSize(R.dimen.event_icon_border) : 0))
                .into(mBannerImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // View.setBackgroundColor replaces the stroked GradientDrawable with a
                        // plain color once the icon has loaded.
                        banner.setBackgroundColor(color);
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    public void setBlurredIcon(Appearance appConfigDetails, final int color) {
        setMode(Mode.BLURRED_ICON);
        setText(appConfigDetails.headline, appConfigDetails.dates, appConfigDetails.location);

        GradientDrawable gradientDrawable = (GradientDrawable) mBannerImageView.getBackground();
         if (appConfigDetails.framed) {
            gradientDrawable.setStroke(
                    (int) getResources().getDimension(R.dimen.header_icon_border),
                    Utils.darkerColor(color)
            );
        } else {
            gradientDrawable.setStroke(0, Utils.darkerColor(color));
        }

        String url = Utils.nullSafe(() -> appConfigDetails.icon.origin.cropUrl, "");
        if (url.equals(getContext().getString(R.string.builder_header_image_url))) {
            url = "file:///android_asset/header_image.png";
        }

        // Captured for the same reason as in setIconColor.
        final ImageView banner = mBannerImageView;
        Picasso.with(getContext())
                .load(url)
                .fit().centerCrop()
                .placeholder(R.drawable.placeholder_event)
                .error(R.drawable.placeholder_event)
                .transform(new RoundedTransformation(getContext().getResources().getDimensionPixelSize(R.dimen.round_radius),
                        appConfigDetails.framed ? getContext().getResources().getDimensionPixelSize(R.dimen.event_icon_border): 0))
                .into(mBannerImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        banner.setBackgroundColor(Color.TRANSPARENT);
                    }

                    @Override
                    public void onError() {

                    }
                });

        // The same URL is loaded a second time, blurred, into the header background view, which
        // only the blurred-icon layout is expected to provide.
        Picasso.with(getContext())
                .load(url).fit().centerCrop()
                .transform(new BlurTransformation())
                .into(mBackgroudHeader);
    }

    public void setMode(Mode mode) {
        // Old children are dropped first so that layouts never stack; any view reference held from
        // before now points at a detached view.
        removeAllViews();

        mMode = mode;

        switch (mMode) {
            case BANNER:
                LayoutInflater.from(getContext()).inflate(R.layout.widget_header_banner, this);
                break;
            case TEXT_ONLY:
                LayoutInflater.from(getContext()).inflate(R.layout.widget_header_text_only, this);
                break;
            case ICON_COLOR:
                LayoutInflater.from(getContext()).inflate(R.layout.widget_header_icon_color, this);
                break;
            case BLURRED_ICON:
                LayoutInflater.from(getContext()).inflate(R.layout.widget_header_blured_icon, this);
                break;
        }

        // Rebinds every field to the newly inflated views, which is why callers must call setMode
        // before touching mBannerImageView, mDate and the others.
        ButterKnife.inject(this, this);
    }

    public void setEventCard(EventCard eventCard, int color) {
        // The card's color becomes the background in every mode, unlike setApperence, which takes
        // it from a parsed string.
        setBackgroundColor(color);
        // "icon-icon" selects the blurred mode; any other unmatched string, including a different
        // case, throws, and the background set above is kept.
        switch (eventCard.header) {
            case "text":
                setTextOnly(eventCard);
                break;
            case "banner":
                setBanner(eventCard);
                break;
            case "icon-color":
                setIconColor(eventCard, color);
                break;
            case "icon-icon":
                setBlurredIcon(eventCard, color);
                break;
            default:
                throw new IllegalStateException("unknown type for appConfigDetails.appearance.header: " + eventCard.header);
        }
    }

    private void setBlurredIcon(EventCard eventCard, int color) {
        setMode(Mode.BLURRED_ICON);
        // The headline is the card name, the date is the formatted start and end, and the location
        // is the venue; startDate and endDate must be non-null for format to succeed.
        setText(eventCard.name, DATE_FORMAT.format(eventCard.startDate)+ " - " +DATE_FORMAT.format(eventCard.endDate), eventCard.venue);

        GradientDrawable gradientDrawable = (GradientDrawable) mBannerImageView.getBackground();
        // Held at false, so the stroke width here and the icon border argument below are both 0.
        boolean framed = false;
        if (framed) {
            gradientDrawable.setStroke(
                    (int) getResources().getDimension(R.dimen.header_icon_border),
                    Utils.darkerColor(color)
            );
        } else {
            gradientDrawable.setStroke(0, Utils.darkerColor(color));
        }

        final ImageView banner = mBannerImageView;
        Picasso.with(getContext())
                .load(eventCard.icon.origin.cropUrl)
                .fit().centerCrop()
                .placeholder(R.drawable.placeholder_event)
                .error(R.drawable.placeholder_event)
                .transform(new RoundedTransformation(getContext().getResources().getDimensionPixelSize(R.dimen.round_radius),
                        framed ? getContext().getResources().getDimensionPixelSize(R.dimen.event_icon_border) : 0))
                .into(mBannerImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The color change is posted to the view's message queue instead of being
                        // applied inside the callback, to the view the icon was loaded into.
                        post(() -> banner.setBackgroundColor(Color.TRANSPARENT));
                    }

                    @Override
                    public void onError() {

                    }
                });

        Picasso.with(getContext())
                .load(eventCard.icon.origin.cropUrl)
                .fit().centerCrop()
                .transform(new BlurTransformation())
                .into(mBackgroudHeader);


    }

    private void setIconColor(EventCard eventCard, int color) {
        setMode(Mode.ICON_COLOR);
        setText(eventCard.name, DATE_FORMAT.format(eventCard.startDate)+ " - " +DATE_FORMAT.format(eventCard.endDate), eventCard.venue);

        GradientDrawable gradientDrawable = (GradientDrawable) mBannerImageView.getBackground();
        boolean framed = false;
        if (framed) {
            gradientDrawable.setStroke(
                    (int) getResources().getDimension(R.dimen.header_icon_border),
                    Utils.darkerColor(color)
            );
        } else {
            gradientDrawable.setStroke(0, Utils.darkerColor(color));
        }

        final ImageView banner = mBannerImageView;
        Picasso.with(getContext())
                .load(eventCard.icon.origin.cropUrl)
                .fit().centerCrop()
                .placeholder(R.drawable.placeholder_event)
                .error(R.drawable.placeholder_event)
                .transform(new RoundedTransformation(getContext().getResources().getDimensionPixelSize(R.dimen.round_radius),
                        framed ? getContext().getResources().getDimensionPixelSize(R.dimen.event_icon_border) : 0))
                .into(mBannerImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Posted like the blurred variant, but tints the icon view with the card
                        // color rather than clearing it.
                        post(() -> banner.setBackgroundColor(color));
                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    private void setBanner(EventCard eventCard) {
        setMode(Mode.BANNER);

        // No placeholder or error drawable is set, so a failed load leaves the view as the layout
        // inflated it.
        Picasso.with(getContext())
                .load(eventCard.banner.origin.cropUrl)
                .fit().centerCrop()
                .into(mBannerImageView);
    }

    public void showPlaceholder() {
        // Inflates the banner layout without starting any image load, on a white background.
        setBackgroundColor(Color.WHITE);
        setMode(Mode.BANNER);
    }

    private void setTextOnly(EventCard eventCard) {
        setMode(Mode.TEXT_ONLY);

        setText(eventCard.name, DATE_FORMAT.format(eventCard.startDate)+ " - " +DATE_FORMAT.format(eventCard.endDate), eventCard.venue);
    }

    public void setApperence(Appearance appearance) {
        setApperence(appearance, false);
    }

    public void setApperence(Appearance appearance, boolean eventsList) {
        // Both fields are stored before the dispatch below because setText, which the text and
        // icon modes call, reads them.
        mEventsList = eventsList;
        mSubtitle = appearance.subtitle;
        // A color that does not resolve leaves the background as it was and gives -1, which is still
        // passed on to the icon modes (opaque white is -1 too).
        int color = setColor(appearance.color);

        // Same header strings and failure behavior as in setEventCard.
        switch (appearance.header) {
            case "text":
                setTextOnly(appearance);
                break;
            case "banner":
                setBanner(appearance);
                break;
            case "icon-color":
                setIconColor(appearance, color);
                break;
            case "icon-icon":
                setBlurredIcon(appearance, color);
                break;
            default:
                throw new IllegalStateException("unknown type for appConfigDetails.appearance.header: " + appearance.header);
        }
    }

    public Mode getMode() {
        // Returns the mode chosen by init or by the last setMode call.
        return mMode;
    }

    /**
     * Returns the resolved color, or -1 when it did not resolve, in which case the background is
     * left unchanged. Opaque white also is -1, so it is told apart by whether it parses.
     */
    private int setColor(String color) {
        try {
            int c = Color.parseColor(color);
            setBackgroundColor(c);
            return c;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private void setText(String headline, String date, String location) {
        // Each value is handed with its view to Utils.setValueOrHide, so these views must exist in
        // the current layout; BANNER mode never reaches here.
        if (!mEventsList) {
            Utils.setValueOrHide(headline, mHeadline);
            Utils.setValueOrHide(date, mDate);
            Utils.setValueOrHide(location, mLocation);
        } else {
            Utils.setValueOrHide(headline, mHeadline);
            // In events-list mode the location view is reused for the subtitle, so its compound
            // drawables are cleared, and the date and location arguments are ignored.
            mLocation.setCompoundDrawables(null, null, null, null);
            Utils.setValueOrHide(mSubtitle, mLocation);
            // The date view is removed from layout in events-list mode, not just left blank.
            mDate.setVisibility(GONE);
        }
    }
}
