package com.valrotec;

public final class R$string {
  /**
   * Indices start at 0 and rise by exactly 1 per entry. This lowest ID is 0x7f0d0000, so no
   * constant here is 0. Code that uses 0 to mean "no string" can never collide with a real entry.
   */
  public static final int abc_action_bar_home_description = 0x7f0d0000;
  public static final int abc_action_bar_home_description_format = 0x7f0d0001;
  public static final int abc_action_bar_home_subtitle_description_format = 0x7f0d0002;
  public static final int abc_action_bar_up_description = 0x7f0d0003;
  public static final int abc_action_menu_overflow_description = 0x7f0d0004;
  public static final int abc_action_mode_done = 0x7f0d0005;
  public static final int abc_activity_chooser_view_see_all = 0x7f0d0006;
  public static final int abc_activitychooserview_choose_application = 0x7f0d0007;
  public static final int abc_capital_off = 0x7f0d0008;
  public static final int abc_capital_on = 0x7f0d0009;
  public static final int abc_font_family_body_1_material = 0x7f0d000a;
  public static final int abc_font_family_body_2_material = 0x7f0d000b;
  public static final int abc_font_family_button_material = 0x7f0d000c;
  public static final int abc_font_family_caption_material = 0x7f0d000d;
  public static final int abc_font_family_display_1_material = 0x7f0d000e;
  public static final int abc_font_family_display_2_material = 0x7f0d000f;
  public static final int abc_font_family_display_3_material = 0x7f0d0010;
  public static final int abc_font_family_display_4_material = 0x7f0d0011;
  public static final int abc_font_family_headline_material = 0x7f0d0012;
  public static final int abc_font_family_menu_material = 0x7f0d0013;
  public static final int abc_font_family_subhead_material = 0x7f0d0014;
  public static final int abc_font_family_title_material = 0x7f0d0015;
  public static final int abc_search_hint = 0x7f0d0016;
  public static final int abc_searchview_description_clear = 0x7f0d0017;
  public static final int abc_searchview_description_query = 0x7f0d0018;
  public static final int abc_searchview_description_search = 0x7f0d0019;
  public static final int abc_searchview_description_submit = 0x7f0d001a;
  public static final int abc_searchview_description_voice = 0x7f0d001b;
  public static final int abc_shareactionprovider_share_with = 0x7f0d001c;
  public static final int abc_shareactionprovider_share_with_application = 0x7f0d001d;
  public static final int abc_toolbar_collapse_description = 0x7f0d001e;
  /**
   * Entries with and without a prefix share one continuous index sequence; no separate block or
   * range is reserved for any prefix. This entry takes index 31, directly after the last abc_
   * entry at index 30. Filtering strings by prefix cannot be done with a numeric range.
   */
  public static final int about = 0x7f0d001f;
  public static final int about_book_store = 0x7f0d0020;
  public static final int about_dialog_update = 0x7f0d0021;
  public static final int account_empty_info = 0x7f0d0022;
  public static final int add_book_instroduce = 0x7f0d0023;
  public static final int add_book_name_hint = 0x7f0d0024;
  public static final int add_bookmark = 0x7f0d0025;
  public static final int add_bookmark_success = 0x7f0d0026;
  public static final int add_cover = 0x7f0d0027;
  public static final int add_first_class_hint = 0x7f0d0028;
  public static final int add_second_class_hint = 0x7f0d0029;
  public static final int add_to_bookself_confirm = 0x7f0d002a;
  public static final int add_to_bookshelf = 0x7f0d002b;
  public static final int add_to_shelf_success = 0x7f0d002c;
  public static final int add_volume = 0x7f0d002d;
  public static final int add_volume_success = 0x7f0d002e;
  public static final int already_last_page = 0x7f0d002f;
  public static final int already_newest_verison = 0x7f0d0030;
  public static final int app_name = 0x7f0d0031;
  public static final int app_tip = 0x7f0d0032;
  public static final int app_use_protrol = 0x7f0d0033;
  /**
   * appbar_scrolling_view_behavior and bottom_sheet_behavior, further down, are string IDs like
   * the rest. Layouts or code that depend on their text are affected by edits to the value, not by
   * this number.
   */
  public static final int appbar_scrolling_view_behavior = 0x7f0d0034;
  public static final int apply_author = 0x7f0d0035;
  public static final int apply_success = 0x7f0d0036;
  public static final int auth_denied = 0x7f0d0037;
  public static final int author_center = 0x7f0d0038;
  public static final int author_is_writing = 0x7f0d0039;
  public static final int author_say_hint = 0x7f0d003a;
  public static final int author_say_reminds = 0x7f0d003b;
  public static final int author_says = 0x7f0d003c;
  public static final int authot_say = 0x7f0d003d;
  public static final int auto_update_off = 0x7f0d003e;
  public static final int auto_update_on = 0x7f0d003f;
  public static final int auto_update_version = 0x7f0d0040;
  public static final int back = 0x7f0d0041;
  public static final int baidu_tieba = 0x7f0d0042;
  public static final int book_detail = 0x7f0d0043;
  public static final int book_detail_title = 0x7f0d0044;
  public static final int book_finished = 0x7f0d0045;
  public static final int book_info_error = 0x7f0d0046;
  public static final int book_is_serial = 0x7f0d0047;
  public static final int book_select_no_update = 0x7f0d0048;
  public static final int book_serial = 0x7f0d0049;
  public static final int book_setting = 0x7f0d004a;
  public static final int book_status = 0x7f0d004b;
  public static final int book_store_chat_room = 0x7f0d004c;
  public static final int book_update = 0x7f0d004d;
  public static final int bookcity = 0x7f0d004e;
  public static final int bookmark = 0x7f0d004f;
  public static final int books_deleted = 0x7f0d0050;
  public static final int books_deleting = 0x7f0d0051;
  public static final int books_select_no_update = 0x7f0d0052;
  public static final int bookshelf = 0x7f0d0053;
  public static final int bookshelf_is_initing = 0x7f0d0054;
  public static final int bottom_sheet_behavior = 0x7f0d0055;
  /**
   * cancel, cancel_download and the other cancel-like names elsewhere in the table are unrelated
   * entries. Reusing one ID for a different dialog means any later text change affects every place
   * that reads it.
   */
  public static final int cancel = 0x7f0d0056;
  public static final int cancel_download = 0x7f0d0057;
  public static final int chapter_comment = 0x7f0d0058;
  public static final int chapter_content_copy_success = 0x7f0d0059;
  public static final int chapter_content_less = 0x7f0d005a;
  public static final int chapter_font_size = 0x7f0d005b;
  public static final int chapter_sort = 0x7f0d005c;
  public static final int chapter_update_remind = 0x7f0d005d;
  public static final int chapter_update_remind_off = 0x7f0d005e;
  public static final int chapter_update_remind_on = 0x7f0d005f;
  /**
   * Only the int identity is defined here. Whether the text behind this entry contains format
   * placeholders is not visible from this table. Check the string itself before calling getString
   * with format arguments.
   */
  public static final int character_counter_pattern = 0x7f0d0060;
  public static final int charge = 0x7f0d0061;
  public static final int charge_dialog_balance = 0x7f0d0062;
  public static final int charge_error = 0x7f0d0063;
  public static final int charge_failed = 0x7f0d0064;
  public static final int charge_now = 0x7f0d0065;
  public static final int charge_success = 0x7f0d0066;
  public static final int chat_room_sub_text = 0x7f0d0067;
  public static final int check_pay = 0x7f0d0068;
  public static final int choose = 0x7f0d0069;
  public static final int click_to_download = 0x7f0d006a;
  public static final int click_to_login = 0x7f0d006b;
  public static final int close_log_success = 0x7f0d006c;
  public static final int cmbook_add_to_bookself = 0x7f0d006d;
  public static final int cmbook_downloading_try = 0x7f0d006e;
  public static final int cmbook_is_exits = 0x7f0d006f;
  public static final int collection_info = 0x7f0d0070;
  public static final int comment = 0x7f0d0071;
  /**
   * commit, commitFailed and commitSuccess sort ahead of common_issue because the fifth characters
   * compare 'i' (0x69) < 'o' (0x6F). The uppercase suffix plays no part in this comparison. The
   * three commit* entries are distinct IDs, so a result message can change without touching the
   * button label.
   */
  public static final int commit = 0x7f0d0072;
  public static final int commitFailed = 0x7f0d0073;
  public static final int commitSuccess = 0x7f0d0074;
  public static final int common_issue = 0x7f0d0075;
  public static final int cover = 0x7f0d0076;
  public static final int create_book_success = 0x7f0d0077;
  public static final int create_new_book = 0x7f0d0078;
  public static final int creation = 0x7f0d0079;
  public static final int creationInstruction = 0x7f0d007a;
  public static final int current_is_latest_version = 0x7f0d007b;
  public static final int default_font_style = 0x7f0d007c;
  public static final int default_version = 0x7f0d007d;
  public static final int delete = 0x7f0d007e;
  public static final int delete_book_confirm_info = 0x7f0d007f;
  public static final int delete_book_from_yun_bookshelf_confirm_info = 0x7f0d0080;
  public static final int delete_bookmark_success = 0x7f0d0081;
  public static final int delete_chapter_confirm = 0x7f0d0082;
  public static final int delete_success = 0x7f0d0083;
  public static final int delete_volume_confirm = 0x7f0d0084;
  public static final int detail = 0x7f0d0085;
  public static final int directory = 0x7f0d0086;
  public static final int download = 0x7f0d0087;
  public static final int download_begin_info = 0x7f0d0088;
  public static final int download_failed = 0x7f0d0089;
  public static final int download_listener_compoment_info = 0x7f0d008a;
  public static final int download_progress = 0x7f0d008b;
  public static final int downloading = 0x7f0d008c;
  public static final int downloading_book = 0x7f0d008d;
  public static final int downloading_not_update = 0x7f0d008e;
  public static final int drop_down_list_footer_default_text = 0x7f0d008f;
  public static final int drop_down_list_footer_loading_text = 0x7f0d0090;
  public static final int drop_down_list_footer_no_more_text = 0x7f0d0091;
  public static final int drop_down_list_header_default_text = 0x7f0d0092;
  public static final int drop_down_list_header_loading_text = 0x7f0d0093;
  public static final int drop_down_list_header_pull_text = 0x7f0d0094;
  public static final int drop_down_list_header_release_text = 0x7f0d0095;
  public static final int edit = 0x7f0d0096;
  public static final int empty = 0x7f0d0097;
  public static final int empty_book_mark = 0x7f0d0098;
  public static final int empty_cannot_to_jump = 0x7f0d0099;
  public static final int empty_copy_chapter_content = 0x7f0d009a;
  public static final int empty_feedback_msg = 0x7f0d009b;
  public static final int exit_listen_book = 0x7f0d009c;
  public static final int fast_login = 0x7f0d009d;
  public static final int feedback = 0x7f0d009e;
  public static final int feedback_auto_reply = 0x7f0d009f;
  public static final int feedback_auto_reply_common_issue = 0x7f0d00a0;
  public static final int feedback_input_phone = 0x7f0d00a1;
  public static final int feedback_multiple_msg = 0x7f0d00a2;
  public static final int feedback_single_msg = 0x7f0d00a3;
  public static final int feedback_success = 0x7f0d00a4;
  public static final int feedback_text_hint = 0x7f0d00a5;
  public static final int finish = 0x7f0d00a6;
  public static final int fist_class = 0x7f0d00a7;
  public static final int font_default = 0x7f0d00a8;
  public static final int font_setting = 0x7f0d00a9;
  public static final int font_style_enable = 0x7f0d00aa;
  public static final int font_style_set_failed = 0x7f0d00ab;
  public static final int font_style_set_success = 0x7f0d00ac;
  public static final int font_style_setting = 0x7f0d00ad;
  public static final int font_style_used = 0x7f0d00ae;
  public static final int function_not_support = 0x7f0d00af;
  public static final int function_not_support_current = 0x7f0d00b0;
  public static final int get_access_token_fail = 0x7f0d00b1;
  public static final int get_access_token_succ = 0x7f0d00b2;
  public static final int get_prepayid_fail = 0x7f0d00b3;
  public static final int get_prepayid_succ = 0x7f0d00b4;
  public static final int getting_access_token = 0x7f0d00b5;
  public static final int getting_prepayid = 0x7f0d00b6;
  public static final int go_to_bookcity = 0x7f0d00b7;
  public static final int go_to_yun_shelf = 0x7f0d00b8;
  public static final int handle_failed = 0x7f0d00b9;
  public static final int handler_faield = 0x7f0d00ba;
  public static final int handler_success = 0x7f0d00bb;
  public static final int handling = 0x7f0d00bc;
  public static final int have_not_login = 0x7f0d00bd;
  public static final int help = 0x7f0d00be;
  /**
   * The i_reader_ entries sit at indices 0x00bf to 0x00c8, between help and info. Ten strings
   * share this prefix. Their contiguous IDs are a consequence of sorting, not a guarantee that
   * survives adding a name such as "i_reader_a" or "iconv".
   */
  public static final int i_reader_all_select = 0x7f0d00bf;
  public static final int i_reader_book_order = 0x7f0d00c0;
  public static final int i_reader_category_title_edit_hint = 0x7f0d00c1;
  public static final int i_reader_delete = 0x7f0d00c2;
  public static final int i_reader_detail = 0x7f0d00c3;
  public static final int i_reader_finish = 0x7f0d00c4;
  public static final int i_reader_last_read = 0x7f0d00c5;
  public static final int i_reader_move = 0x7f0d00c6;
  public static final int i_reader_share = 0x7f0d00c7;
  public static final int i_reader_title = 0x7f0d00c8;
  public static final int info = 0x7f0d00c9;
  public static final int info_is_empty = 0x7f0d00ca;
  public static final int input_account_info = 0x7f0d00cb;
  public static final int input_package_value = 0x7f0d00cc;
  public static final int input_pwd_info = 0x7f0d00cd;
  public static final int input_reqkey = 0x7f0d00ce;
  public static final int input_search_word = 0x7f0d00cf;
  public static final int input_sign = 0x7f0d00d0;
  public static final int iqiyoo_apk_downloading = 0x7f0d00d1;
  public static final int is_first_page = 0x7f0d00d2;
  public static final int is_last_chapter_by_over = 0x7f0d00d3;
  public static final int is_last_chapter_by_serialize = 0x7f0d00d4;
  public static final int is_sdcard_available = 0x7f0d00d5;
  public static final int keep_eye_mode_off = 0x7f0d00d6;
  public static final int keep_eye_mode_on = 0x7f0d00d7;
  public static final int keep_key_mode_on = 0x7f0d00d8;
  public static final int listen_book_error = 0x7f0d00d9;
  public static final int load_book_error = 0x7f0d00da;
  public static final int load_book_info_failed = 0x7f0d00db;
  public static final int load_failed = 0x7f0d00dc;
  public static final int load_info_failed = 0x7f0d00dd;
  public static final int load_more_comment_info = 0x7f0d00de;
  public static final int load_success = 0x7f0d00df;
  public static final int loading = 0x7f0d00e0;
  public static final int loading_book = 0x7f0d00e1;
  public static final int localbook_not_exist = 0x7f0d00e2;
  public static final int login = 0x7f0d00e3;
  public static final int login_failed = 0x7f0d00e4;
  public static final int login_success = 0x7f0d00e5;
  public static final int login_title = 0x7f0d00e6;
  public static final int login_to_bookstore = 0x7f0d00e7;
  public static final int min_font_size_info = 0x7f0d00e8;
  public static final int mingdao_share_content = 0x7f0d00e9;
  public static final int monthly_payment = 0x7f0d00ea;
  public static final int more = 0x7f0d00eb;
  public static final int more_font = 0x7f0d00ec;
  public static final int more_setting = 0x7f0d00ed;
  public static final int my = 0x7f0d00ee;
  /**
   * The order is byte-wise, not case-insensitive. A shorter name that is a prefix comes first, so
   * "my" precedes "myAccount". Uppercase letters (0x41 to 0x5A) sort before '_' (0x5F), so
   * myAccount and myComment come before my_account. The camel-case and underscore forms are
   * separate strings with separate IDs. Changing the text of one leaves the other untouched.
   */
  public static final int myAccount = 0x7f0d00ef;
  public static final int myComment = 0x7f0d00f0;
  /**
   * This ID is independent of myAccount two entries above, even though the names differ only in
   * case and separator. Check which of the two a screen reads before editing either one.
   */
  public static final int my_account = 0x7f0d00f1;
  public static final int my_account_sub_text = 0x7f0d00f2;
  public static final int my_chat_room = 0x7f0d00f3;
  public static final int my_comment_sub_text = 0x7f0d00f4;
  public static final int need_login_to_read = 0x7f0d00f5;
  public static final int net_work_error_info = 0x7f0d00f6;
  public static final int net_work_is_not_avaliable = 0x7f0d00f7;
  public static final int new_loading = 0x7f0d00f8;
  public static final int newest_version = 0x7f0d00f9;
  public static final int next_step = 0x7f0d00fa;
  /**
   * no, ok and yes are separate single-word entries at indices 251, 261 and 534. They are not
   * grouped, because placement comes only from name order. Picking a button label by comparing
   * these ints to each other gives no meaning beyond that order.
   */
  public static final int no = 0x7f0d00fb;
  public static final int no_book_in_bookshelf = 0x7f0d00fc;
  public static final int no_chapter_in_volume = 0x7f0d00fd;
  public static final int no_txtbook_info = 0x7f0d00fe;
  public static final int no_volume_in_book = 0x7f0d00ff;
  public static final int normal_login_btn_text = 0x7f0d0100;
  public static final int normal_login_failed = 0x7f0d0101;
  public static final int not_install_wx_info = 0x7f0d0102;
  public static final int not_updated_yet = 0x7f0d0103;
  public static final int num_or_pwd_error = 0x7f0d0104;
  public static final int ok = 0x7f0d0105;
  public static final int open = 0x7f0d0106;
  public static final int open_log_success = 0x7f0d0107;
  public static final int operate_failed = 0x7f0d0108;
  public static final int order = 0x7f0d0109;
  public static final int order_book_remind_title = 0x7f0d010a;
  public static final int order_chapter_not_remind = 0x7f0d010b;
  public static final int order_chapter_remind_title = 0x7f0d010c;
  public static final int order_fee_instruction = 0x7f0d010d;
  public static final int page_by_lefthand = 0x7f0d010e;
  public static final int page_by_righthand = 0x7f0d010f;
  public static final int page_oper_gesture = 0x7f0d0110;
  /**
   * path_password_eye and the three path_password_ entries after it are still plain string IDs of
   * type 0x0d. Treat them like any other string constant when passing them to resource lookups.
   */
  public static final int password_toggle_content_description = 0x7f0d0111;
  public static final int path_password_eye = 0x7f0d0112;
  public static final int path_password_eye_mask_strike_through = 0x7f0d0113;
  public static final int path_password_eye_mask_visible = 0x7f0d0114;
  public static final int path_password_strike_through = 0x7f0d0115;
  public static final int pay_by_wx = 0x7f0d0116;
  public static final int pay_by_wxap = 0x7f0d0117;
  public static final int pay_result_callback_msg = 0x7f0d0118;
  public static final int pay_result_tip = 0x7f0d0119;
  public static final int paying = 0x7f0d011a;
  public static final int pengchang = 0x7f0d011b;
  public static final int picture_too_large = 0x7f0d011c;
  public static final int plat_not_support = 0x7f0d011d;
  public static final int please_enter_reply_content = 0x7f0d011e;
  public static final int please_input = 0x7f0d011f;
  public static final int please_input_book_instructuion = 0x7f0d0120;
  public static final int please_input_book_name = 0x7f0d0121;
  public static final int please_input_chapter_content = 0x7f0d0122;
  public static final int please_input_chapter_name = 0x7f0d0123;
  public static final int please_input_chapter_no = 0x7f0d0124;
  public static final int please_input_volume_instruction = 0x7f0d0125;
  public static final int please_input_volume_name = 0x7f0d0126;
  public static final int please_input_volume_sort = 0x7f0d0127;
  public static final int please_select_book_cover = 0x7f0d0128;
  public static final int please_select_first_classfication = 0x7f0d0129;
  public static final int please_select_first_classfication_first = 0x7f0d012a;
  public static final int please_select_or_create_volume = 0x7f0d012b;
  public static final int please_select_publish_date = 0x7f0d012c;
  public static final int please_select_publish_time = 0x7f0d012d;
  public static final int please_select_second_classfication = 0x7f0d012e;
  public static final int please_select_sub_volume = 0x7f0d012f;
  public static final int please_select_tag = 0x7f0d0130;
  /**
   * The prefs_ entries are ordinary string resources with IDs like any other, indices 0x0131 to
   * 0x0138. If a value is read back under one of these IDs, the lookup goes through the resource
   * table like every other string here.
   */
  public static final int prefs_enable_log = 0x7f0d0131;
  public static final int prefs_font_size_key = 0x7f0d0132;
  public static final int prefs_help_dialog_display = 0x7f0d0133;
  public static final int prefs_login_phone_number = 0x7f0d0134;
  public static final int prefs_login_phone_password = 0x7f0d0135;
  public static final int prefs_reader_mode_key = 0x7f0d0136;
  public static final int prefs_text_font_style = 0x7f0d0137;
  public static final int prefs_warring_dialog_display = 0x7f0d0138;
  public static final int protect_eye_mode_off = 0x7f0d0139;
  public static final int protect_eye_mode_on = 0x7f0d013a;
  public static final int publish = 0x7f0d013b;
  public static final int publish_at_time = 0x7f0d013c;
  public static final int publish_date = 0x7f0d013d;
  public static final int publish_finished = 0x7f0d013e;
  public static final int publish_finished_info = 0x7f0d013f;
  public static final int publish_finished_share = 0x7f0d0140;
  public static final int publish_success = 0x7f0d0141;
  public static final int publish_time = 0x7f0d0142;
  public static final int pull_loading_new_geng = 0x7f0d0143;
  public static final int pull_loading_old_geng = 0x7f0d0144;
  public static final int pull_loading_old_geng_ganggang = 0x7f0d0145;
  public static final int pull_to_refresh = 0x7f0d0146;
  public static final int pull_to_refresh_pull_label = 0x7f0d0147;
  public static final int pull_to_refresh_pull_label1 = 0x7f0d0148;
  public static final int pull_to_refresh_refreshing_label = 0x7f0d0149;
  public static final int pull_to_refresh_release_label = 0x7f0d014a;
  public static final int purchase_book = 0x7f0d014b;
  public static final int purchase_chapter = 0x7f0d014c;
  public static final int pushlish_set = 0x7f0d014d;
  public static final int pwd_empty_info = 0x7f0d014e;
  public static final int qq = 0x7f0d014f;
  public static final int qq_client_inavailable = 0x7f0d0150;
  public static final int quest_delete = 0x7f0d0151;
  public static final int quit = 0x7f0d0152;
  public static final int qzone = 0x7f0d0153;
  public static final int read_book_continue = 0x7f0d0154;
  public static final int read_book_pause = 0x7f0d0155;
  public static final int read_info = 0x7f0d0156;
  public static final int read_next_chapter_without_cid_comment = 0x7f0d0157;
  public static final int read_rest_add_bookmark = 0x7f0d0158;
  public static final int read_rest_remind = 0x7f0d0159;
  public static final int read_rest_remind_info1 = 0x7f0d015a;
  public static final int read_rest_remind_info2 = 0x7f0d015b;
  public static final int read_setting_more = 0x7f0d015c;
  public static final int reader_auto_read = 0x7f0d015d;
  public static final int reader_decrease_auto_read_speed = 0x7f0d015e;
  public static final int reader_decrease_edge_margin = 0x7f0d015f;
  public static final int reader_decrease_line_margin = 0x7f0d0160;
  public static final int reader_decrease_paragraph_margin = 0x7f0d0161;
  public static final int reader_decrease_read_speed = 0x7f0d0162;
  public static final int reader_decrease_top_bottom_margin = 0x7f0d0163;
  public static final int reader_decrease_volume = 0x7f0d0164;
  public static final int reader_increase_auto_read_speed = 0x7f0d0165;
  public static final int reader_increase_edge_margin = 0x7f0d0166;
  public static final int reader_increase_line_margin = 0x7f0d0167;
  public static final int reader_increase_paragraph_margin = 0x7f0d0168;
  public static final int reader_increase_read_speed = 0x7f0d0169;
  public static final int reader_increase_top_bottom_margin = 0x7f0d016a;
  public static final int reader_increase_volume = 0x7f0d016b;
  public static final int reader_layout_style = 0x7f0d016c;
  public static final int reader_layout_style_clean = 0x7f0d016d;
  public static final int reader_layout_style_compact = 0x7f0d016e;
  public static final int reader_layout_style_custom = 0x7f0d016f;
  public static final int reader_layout_style_default = 0x7f0d0170;
  public static final int reader_layout_style_simple = 0x7f0d0171;
  public static final int reader_option_background = 0x7f0d0172;
  public static final int reader_option_bright = 0x7f0d0173;
  public static final int reader_option_directory = 0x7f0d0174;
  public static final int reader_option_directory_bookmark = 0x7f0d0175;
  public static final int reader_option_layout = 0x7f0d0176;
  public static final int reader_option_night = 0x7f0d0177;
  public static final int reader_option_normal = 0x7f0d0178;
  public static final int reader_orientation = 0x7f0d0179;
  public static final int reader_orientation_land = 0x7f0d017a;
  public static final int reader_orientation_port = 0x7f0d017b;
  public static final int reader_page_effect_none = 0x7f0d017c;
  public static final int reader_page_effect_shift = 0x7f0d017d;
  public static final int reader_page_effect_turn = 0x7f0d017e;
  public static final int reader_select_charset = 0x7f0d017f;
  public static final int reader_set_blue_mode = 0x7f0d0180;
  public static final int reader_set_eye_mode = 0x7f0d0181;
  public static final int reader_set_font = 0x7f0d0182;
  public static final int reader_set_fontsize = 0x7f0d0183;
  public static final int reader_set_girl_mode = 0x7f0d0184;
  public static final int reader_set_light = 0x7f0d0185;
  public static final int reader_set_literary_mode = 0x7f0d0186;
  public static final int reader_set_margin = 0x7f0d0187;
  public static final int reader_set_night_mode = 0x7f0d0188;
  public static final int reader_set_normal_mode = 0x7f0d0189;
  public static final int reader_set_page_effect = 0x7f0d018a;
  public static final int reader_set_parchment_mode = 0x7f0d018b;
  public static final int reader_set_purple_mode = 0x7f0d018c;
  public static final int reader_set_refinement_mode = 0x7f0d018d;
  public static final int reader_set_reminisence_mode = 0x7f0d018e;
  public static final int reader_setcharset = 0x7f0d018f;
  public static final int recommend_chat_room = 0x7f0d0190;
  public static final int refresh = 0x7f0d0191;
  public static final int refresh_finish = 0x7f0d0192;
  public static final int refreshing = 0x7f0d0193;
  public static final int related_chapter_deleted_on_server = 0x7f0d0194;
  public static final int release_to_refresh = 0x7f0d0195;
  public static final int remind_next = 0x7f0d0196;
  public static final int reminder_info = 0x7f0d0197;
  public static final int response = 0x7f0d0198;
  public static final int rest_read_continue_read = 0x7f0d0199;
  public static final int retry = 0x7f0d019a;
  public static final int return_account = 0x7f0d019b;
  public static final int save = 0x7f0d019c;
  public static final int save_faield = 0x7f0d019d;
  public static final int save_success = 0x7f0d019e;
  public static final int sdcard_not_available = 0x7f0d019f;
  public static final int sdcard_not_available_start_app = 0x7f0d01a0;
  public static final int search = 0x7f0d01a1;
  public static final int search_menu_title = 0x7f0d01a2;
  public static final int second_classfication = 0x7f0d01a3;
  public static final int select = 0x7f0d01a4;
  public static final int select_all = 0x7f0d01a5;
  public static final int select_books_empty = 0x7f0d01a6;
  public static final int select_from_images = 0x7f0d01a7;
  public static final int set_read_mode = 0x7f0d01a8;
  public static final int set_success = 0x7f0d01a9;
  public static final int set_time_before_now = 0x7f0d01aa;
  public static final int set_vip_chapter = 0x7f0d01ab;
  public static final int share = 0x7f0d01ac;
  public static final int share_cancle = 0x7f0d01ad;
  public static final int share_fail = 0x7f0d01ae;
  public static final int share_success = 0x7f0d01af;
  public static final int share_to = 0x7f0d01b0;
  public static final int share_to_qq = 0x7f0d01b1;
  public static final int share_to_qzone = 0x7f0d01b2;
  public static final int share_to_qzone_default = 0x7f0d01b3;
  public static final int sharing = 0x7f0d01b4;
  public static final int show_bottom_info = 0x7f0d01b5;
  public static final int show_top_info = 0x7f0d01b6;
  public static final int sina = 0x7f0d01b7;
  public static final int sinaweibo = 0x7f0d01b8;
  public static final int size = 0x7f0d01b9;
  public static final int sort = 0x7f0d01ba;
  public static final int sort_chapter_at_same = 0x7f0d01bb;
  public static final int sort_chapter_name = 0x7f0d01bc;
  public static final int speech_apk_downloading = 0x7f0d01bd;
  public static final int speech_apk_name = 0x7f0d01be;
  /**
   * The ssdk_ entries occupy indices 0x01bf to 0x01df, 33 strings in one run. The run stays
   * contiguous only because nothing else in the table sorts between "speech_apk_name" and
   * "startDownload". Its position is a side effect of name order, not a reserved block.
   */
  public static final int ssdk_instapager_email_or_password_incorrect = 0x7f0d01bf;
  public static final int ssdk_instapager_login_html = 0x7f0d01c0;
  public static final int ssdk_instapaper_login = 0x7f0d01c1;
  public static final int ssdk_instapaper_logining = 0x7f0d01c2;
  public static final int ssdk_instapaper_pwd = 0x7f0d01c3;
  public static final int ssdk_oks_cancel = 0x7f0d01c4;
  public static final int ssdk_oks_confirm = 0x7f0d01c5;
  public static final int ssdk_oks_contacts = 0x7f0d01c6;
  public static final int ssdk_oks_multi_share = 0x7f0d01c7;
  public static final int ssdk_oks_pull_to_refresh = 0x7f0d01c8;
  public static final int ssdk_oks_refreshing = 0x7f0d01c9;
  public static final int ssdk_oks_release_to_refresh = 0x7f0d01ca;
  public static final int ssdk_oks_share = 0x7f0d01cb;
  public static final int ssdk_oks_share_canceled = 0x7f0d01cc;
  public static final int ssdk_oks_share_completed = 0x7f0d01cd;
  public static final int ssdk_oks_share_failed = 0x7f0d01ce;
  public static final int ssdk_oks_sharing = 0x7f0d01cf;
  /**
   * This entry and qq further up are two separate strings with different IDs. The same holds for
   * the other ssdk_ entries that mirror an unprefixed name, such as share_to_qq, qzone and wechat.
   * Editing the unprefixed copy does not change what the ssdk_ copy resolves to, and the reverse
   * is also true.
   */
  public static final int ssdk_qq = 0x7f0d01d0;
  public static final int ssdk_qq_client_inavailable = 0x7f0d01d1;
  public static final int ssdk_qzone = 0x7f0d01d2;
  public static final int ssdk_share_to_qq = 0x7f0d01d3;
  public static final int ssdk_share_to_qzone = 0x7f0d01d4;
  public static final int ssdk_share_to_qzone_default = 0x7f0d01d5;
  public static final int ssdk_sinaweibo = 0x7f0d01d6;
  public static final int ssdk_use_login_button = 0x7f0d01d7;
  public static final int ssdk_website = 0x7f0d01d8;
  public static final int ssdk_wechat = 0x7f0d01d9;
  public static final int ssdk_wechat_client_inavailable = 0x7f0d01da;
  public static final int ssdk_wechatfavorite = 0x7f0d01db;
  public static final int ssdk_wechatmoments = 0x7f0d01dc;
  public static final int ssdk_weibo_oauth_regiseter = 0x7f0d01dd;
  public static final int ssdk_weibo_upload_content = 0x7f0d01de;
  public static final int ssdk_whatsapp_client_inavailable = 0x7f0d01df;
  /**
   * Another case of uppercase sorting before '_': startDownload (capital 'D') lands before
   * start_read. Keep this in mind when predicting where a new camel-case name will fall and which
   * IDs it would shift.
   */
  public static final int startDownload = 0x7f0d01e0;
  public static final int start_read = 0x7f0d01e1;
  public static final int start_write = 0x7f0d01e2;
  public static final int status_bar_notification_info_overflow = 0x7f0d01e3;
  public static final int status_finished = 0x7f0d01e4;
  public static final int stop = 0x7f0d01e5;
  public static final int sub_container = 0x7f0d01e6;
  public static final int super_bag = 0x7f0d01e7;
  public static final int super_bag_sub_text = 0x7f0d01e8;
  public static final int system_notice = 0x7f0d01e9;
  public static final int system_setting = 0x7f0d01ea;
  public static final int tag = 0x7f0d01eb;
  public static final int tags_at_most = 0x7f0d01ec;
  public static final int take_photo = 0x7f0d01ed;
  public static final int task = 0x7f0d01ee;
  public static final int taskCenter = 0x7f0d01ef;
  public static final int time_error = 0x7f0d01f0;
  public static final int time_free = 0x7f0d01f1;
  public static final int turn_page_mode = 0x7f0d01f2;
  /**
   * The umeng_ entries run from index 0x01f3 to 0x01fb, nine strings. Their bounds follow purely
   * from name order between turn_page_mode and update. This entry is a different ID from cancel
   * and ssdk_oks_cancel, so each of those three texts can diverge.
   */
  public static final int umeng_common_action_cancel = 0x7f0d01f3;
  public static final int umeng_fb_contact_info = 0x7f0d01f4;
  public static final int umeng_fb_contact_title = 0x7f0d01f5;
  public static final int umeng_fb_contact_update_at = 0x7f0d01f6;
  public static final int umeng_fb_notification_ticker_text = 0x7f0d01f7;
  public static final int umeng_fb_powered_by = 0x7f0d01f8;
  public static final int umeng_fb_reply_content_hint = 0x7f0d01f9;
  public static final int umeng_fb_send = 0x7f0d01fa;
  public static final int umeng_fb_title = 0x7f0d01fb;
  public static final int update = 0x7f0d01fc;
  public static final int update_at = 0x7f0d01fd;
  public static final int update_date = 0x7f0d01fe;
  public static final int update_push_titile = 0x7f0d01ff;
  public static final int updated_at = 0x7f0d0200;
  public static final int updated_just_now = 0x7f0d0201;
  public static final int updating = 0x7f0d0202;
  public static final int upload_success = 0x7f0d0203;
  public static final int user_center = 0x7f0d0204;
  public static final int user_level_hint = 0x7f0d0205;
  public static final int using = 0x7f0d0206;
  public static final int version_size = 0x7f0d0207;
  public static final int version_update = 0x7f0d0208;
  public static final int vip_chat_romm = 0x7f0d0209;
  public static final int volume_key_turn_page = 0x7f0d020a;
  public static final int volume_name = 0x7f0d020b;
  public static final int waiting = 0x7f0d020c;
  public static final int waiting_download = 0x7f0d020d;
  public static final int wechat = 0x7f0d020e;
  public static final int wechat_client_inavailable = 0x7f0d020f;
  public static final int wechatmoments = 0x7f0d0210;
  public static final int weibo_oauth_regiseter = 0x7f0d0211;
  public static final int weibo_upload_content = 0x7f0d0212;
  public static final int weixin = 0x7f0d0213;
  public static final int write = 0x7f0d0214;
  public static final int wx_pay_not_support_info = 0x7f0d0215;
  /**
   * The second-to-last index, 0x0216 = 534. Together with yulan and yun_bookshelf after it, this
   * shows that names starting late in the alphabet get the highest IDs. These IDs are therefore
   * the ones most often displaced when strings are added.
   */
  public static final int yes = 0x7f0d0216;
  public static final int yulan = 0x7f0d0217;
  /**
   * This is the last entry, at index 0x0218 = 536, so the table holds 537 strings at indices 0 to
   * 536 with no gaps. The indices follow the names in plain ASCII order across the whole table. A
   * string whose name sorts anywhere before this one therefore has no free index. Adding it means
   * every later entry moves up by one. Any hard-coded number taken from this table goes stale
   * after such a change.
   */
  public static final int yun_bookshelf = 0x7f0d0218;
}
