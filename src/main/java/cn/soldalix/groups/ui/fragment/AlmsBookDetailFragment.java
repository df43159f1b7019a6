/*
 * Shows the details of one book parsed from the "text" argument. onCreate parses the text into
 * book and calls closeSelf when the text is empty or parsing returns null. onViewCreated labels
 * each detail row and keeps its value text view. onActivityCreated then calls bindBook, which
 * loads the cover image and fills the texts. That order matters because bindBook uses the views
 * found in onViewCreated, which the fragment lifecycle runs first.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

@FragmentName("AlmsBookDetailFragment")
public class AlmsBookDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    private ImageView cover;
    private TextView nameText;
    private TextView authorText;
    private TextView publisherText;
    private TextView publishTimeText;
    private TextView priceText;
    private TextView pageNumberText;
    private TextView isbnText;
    private TextView categoryText;
    private TextView typeText;
    private TextView descText;

    /**
     * Stays null when the argument was empty or could not be parsed; bindBook then leaves every
     * view untouched.
     */
    private BookResp.BookInfo book;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alms_book_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindBook();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The arguments bundle must be set. closeSelf is called both for empty text and for text that
     * BookResp.BookInfo.parse rejects, leaving book null in both cases.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String text = bundle.getString("text");
        if (StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            BookResp.BookInfo extractUrl = BookResp.BookInfo.parse(text);
            if (extractUrl == null) {
                closeSelf();
            } else {
                book = extractUrl;
            }
        }
    }

    /**
     * Rows such as name and author share one item layout. The key label is set through
     * setKeyTextRes, and the value view inside the row is found and right-aligned so values line
     * up along the edge.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.alms_book_title);
        cover = (ImageView) view.findViewById(R.id.avatar);
        View nameItem = view.findViewById(R.id.name_item);
        UIAction.setKeyTextRes(nameItem, R.string.v_book_name);
        nameText = (TextView) nameItem.findViewById(R.id.value);
        nameText.setGravity(Gravity.RIGHT);
        View authorItem = view.findViewById(R.id.author_item);
        UIAction.setKeyTextRes(authorItem, R.string.v_book_author);
        authorText = (TextView) authorItem.findViewById(R.id.value);
        authorText.setGravity(Gravity.RIGHT);
        View publisherItem = view.findViewById(R.id.house_item);
        UIAction.setKeyTextRes(publisherItem, R.string.v_book_house);
        publisherText = (TextView) publisherItem.findViewById(R.id.value);
        publisherText.setGravity(Gravity.RIGHT);
        View publishTimeItem = view.findViewById(R.id.house_time_item);
        UIAction.setKeyTextRes(publishTimeItem, R.string.v_book_house_time);
        publishTimeText = (TextView) publishTimeItem.findViewById(R.id.value);
        publishTimeText.setGravity(Gravity.RIGHT);
        View priceItem = view.findViewById(R.id.price_item);
        UIAction.setKeyTextRes(priceItem, R.string.v_book_price);
        priceText = (TextView) priceItem.findViewById(R.id.value);
        priceText.setGravity(Gravity.RIGHT);
        View pageNumberItem = view.findViewById(R.id.page_number_item);
        UIAction.setKeyTextRes(pageNumberItem, R.string.v_book_page_number);
        pageNumberText = (TextView) pageNumberItem.findViewById(R.id.value);
        pageNumberText.setGravity(Gravity.RIGHT);
        View isbnItem = view.findViewById(R.id.isbn_item);
        UIAction.setKeyTextRes(isbnItem, R.string.v_book_is_bn);
        isbnText = (TextView) isbnItem.findViewById(R.id.value);
        isbnText.setGravity(Gravity.RIGHT);
        View categoryItem = view.findViewById(R.id.category_item);
        UIAction.setKeyTextRes(categoryItem, R.string.v_book_category);
        categoryText = (TextView) view.findViewById(R.id.value);
        categoryText.setGravity(Gravity.RIGHT);
        View typeItem = view.findViewById(R.id.type_item);
        UIAction.setKeyTextRes(typeItem, R.string.v_book_type);
        typeText = (TextView) view.findViewById(R.id.value);
        typeText.setGravity(Gravity.RIGHT);
        // The description row gets a divider-free background, with its padding kept, and its text
        // goes into the row's key view.
        View descItem = view.findViewById(R.id.desc_item);
        UIAction.setBackgroundKeepPadding(descItem, R.drawable.bg_pref_item_divider_none);
        descText = (TextView) descItem.findViewById(R.id.key);
    }

    /**
     * Does nothing when book is null. The cover is cached in memory and on disk and reset before
     * loading, so an old image is not shown while the new one loads. The same default drawable
     * covers loading, an empty logo URL and a failed load. CircleProcessor is applied to the
     * decoded image.
     */
    private void bindBook() {
        if (book != null) {
            String logo = book.getLogo();

            DisplayImageOptions options = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.v_book_default_rote)
                    .showImageForEmptyUri(R.drawable.v_book_default_rote)
                    .showImageOnFail(R.drawable.v_book_default_rote)
                    .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                    .build();

            ImageDisplayUtils.displayImage(cover, logo, options, R.drawable.v_book_default_rote, null);

            // nullToEmpty keeps missing string fields blank.
            nameText.setText(StringUtils.nullToEmpty(book.getName()));
            authorText.setText(StringUtils.nullToEmpty(book.getAuthor()));
            publisherText.setText(StringUtils.nullToEmpty(book.getBookConcern()));
            publishTimeText.setText(StringUtils.nullToEmpty(book.getPublishingDate()));
            // The numeric fields are checked for null first because String.valueOf on a null
            // object yields the text "null". For example, a price of 39.5 shows "39.5", and a
            // missing price shows "".
            priceText.setText(book.getPrice() == null ? "" : String.valueOf(book.getPrice()));
            pageNumberText.setText(book.getPageCount() == null ? "" : String.valueOf(book.getPageCount()));
            isbnText.setText(StringUtils.nullToEmpty(book.getIsbn()));
            descText.setText(StringUtils.nullToEmpty(book.getDescription()));
        }
    }
}
