/*
 * Holds a flat table of named int values as public static final fields, with no methods, so
 * callers read each value by field name and nothing here changes at run time. Every field except
 * FoodTrafficLight_Light is set by a constant expression, which makes it a constant variable that
 * javac copies into each class reading it, so a changed value reaches callers only after they are
 * recompiled. FoodTrafficLight_Light is set in the static initializer at the end instead. Fields
 * are declared in String.compareTo order of their names, while their values follow another order.
 */
package unnamed;

/**
 * Marking the class final blocks subclassing, but with no constructor written the compiler still
 * supplies a public no-argument one. An instance would hold nothing, since every field is static,
 * so callers read values through the class name.
 */
public final class StyleIds {

  /**
   * Values inside one name family are often consecutive, but not across families.
   * AbsorberContentStyle, _Large and _Small take 2131427496, 2131427497 and 2131427498, while
   * AbsorberStyle, declared right after them, takes 2131427425. Never derive one field from
   * another by adding an offset; reference each value by its own name.
   */
  public static final int AbsorberContentStyle = 2131427496;

  public static final int AbsorberContentStyle_Large = 2131427497;

  public static final int AbsorberContentStyle_Small = 2131427498;

  public static final int AbsorberStyle = 2131427425;

  /**
   * Value order and declaration order already disagree within this short group.
   * BottomTitlePagerStrip at 2131427499 sits just above AbsorberContentStyle_Small at 2131427498
   * and just below AbsorberStyle_Large at 2131427500, while the base AbsorberStyle is 74 lower.
   */
  public static final int AbsorberStyle_BottomTitlePagerStrip = 2131427499;

  public static final int AbsorberStyle_Large = 2131427500;

  public static final int AbsorberStyle_Small = 2131427501;

  /**
   * ActionButtonStubStyle comes before ActionButtonStyle because compareTo first finds a
   * difference at 'u' (117) against 'y' (121). Here the values agree with that order, 2131427508
   * then 2131427509.
   */
  public static final int ActionButtonStubStyle = 2131427508;

  public static final int ActionButtonStyle = 2131427509;

  public static final int ActivityContent = 2131427392;

  public static final int ActivityContentList = 2131427393;

  public static final int AlertDialog_AppCompat = 2131427510;

  public static final int AlertDialog_AppCompat_Light = 2131427511;

  public static final int Animation_AppCompat_Dialog = 2131427512;

  public static final int Animation_AppCompat_DropDownUp = 2131427513;

  /**
   * The Base_ fields spread over three separate bands of values. Base_AlertDialog_AppCompat, its
   * Light form and the two Base_Animation fields run 2131427549 to 2131427552 in declaration
   * order, while the text appearances below start back at 2131427426.
   */
  public static final int Base_AlertDialog_AppCompat = 2131427549;

  public static final int Base_AlertDialog_AppCompat_Light = 2131427550;

  public static final int Base_Animation_AppCompat_Dialog = 2131427551;

  public static final int Base_Animation_AppCompat_DropDownUp = 2131427552;

  /**
   * This field precedes Base_DialogWindowTitle_AppCompat because its name has 'B' (66) where the
   * other has '_' (95). Its value is 2131427554, one above the 2131427553 of the field declared
   * after it, so in this pair declaration order runs opposite to value order.
   */
  public static final int Base_DialogWindowTitleBackground_AppCompat = 2131427554;

  public static final int Base_DialogWindowTitle_AppCompat = 2131427553;

  /**
   * Most Base_TextAppearance_AppCompat fields fall between 2131427426 and 2131427457, but single
   * members leave that band. For example, _Button is 2131427377 and _Large is 2131427435, while
   * the neighbouring _Large_Inverse is 2131427344, 91 lower.
   */
  public static final int Base_TextAppearance_AppCompat = 2131427426;

  public static final int Base_TextAppearance_AppCompat_Body1 = 2131427427;

  public static final int Base_TextAppearance_AppCompat_Body2 = 2131427428;

  public static final int Base_TextAppearance_AppCompat_Button = 2131427377;

  public static final int Base_TextAppearance_AppCompat_Caption = 2131427429;

  public static final int Base_TextAppearance_AppCompat_Display1 = 2131427430;

  public static final int Base_TextAppearance_AppCompat_Display2 = 2131427431;

  public static final int Base_TextAppearance_AppCompat_Display3 = 2131427432;

  public static final int Base_TextAppearance_AppCompat_Display4 = 2131427433;

  public static final int Base_TextAppearance_AppCompat_Headline = 2131427434;

  /**
   * Across the Base_TextAppearance_AppCompat family the six bare _Inverse fields form their own
   * run. _Inverse, _Large_Inverse, _Medium_Inverse, _Small_Inverse, _Subhead_Inverse and
   * _Title_Inverse take 2131427343 through 2131427348 in declaration order, even though other
   * fields are declared between them.
   */
  public static final int Base_TextAppearance_AppCompat_Inverse = 2131427343;

  public static final int Base_TextAppearance_AppCompat_Large = 2131427435;

  public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131427344;

  public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131427436;

  public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131427437;

  public static final int Base_TextAppearance_AppCompat_Medium = 2131427438;

  public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131427345;

  public static final int Base_TextAppearance_AppCompat_Menu = 2131427439;

  public static final int Base_TextAppearance_AppCompat_SearchResult = 2131427555;

  public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131427440;

  public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131427441;

  public static final int Base_TextAppearance_AppCompat_Small = 2131427442;

  public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131427346;

  public static final int Base_TextAppearance_AppCompat_Subhead = 2131427443;

  public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131427347;

  public static final int Base_TextAppearance_AppCompat_Title = 2131427444;

  public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131427348;

  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131427445;

  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131427446;

  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131427447;

  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131427448;

  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131427449;

  public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131427450;

  public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131427451;

  public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131427556;

  public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131427452;

  public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131427453;

  public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131427454;

  public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131427455;

  public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131427557;

  public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131427456;

  public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131427457;

  /**
   * Base_ThemeOverlay_ fields, 2131427566 to 2131427570, are declared before every Base_Theme_
   * field because 'O' (79) sorts below '_' (95). Yet Base_Theme_AppCompat just after them is
   * 2131427458, so moving down the list the values drop by 112 here.
   */
  public static final int Base_ThemeOverlay_AppCompat = 2131427566;

  public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131427567;

  public static final int Base_ThemeOverlay_AppCompat_Dark = 2131427568;

  public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131427569;

  public static final int Base_ThemeOverlay_AppCompat_Light = 2131427570;

  public static final int Base_Theme_AppCompat = 2131427458;

  public static final int Base_Theme_AppCompat_CompactMenu = 2131427558;

  public static final int Base_Theme_AppCompat_Dialog = 2131427349;

  /**
   * DialogWhenLarge is declared before Dialog_Alert because 'W' (87) sorts below '_' (95). Their
   * values are far apart: 2131427329 here against 2131427559 for Dialog_Alert.
   */
  public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131427329;

  public static final int Base_Theme_AppCompat_Dialog_Alert = 2131427559;

  public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131427560;

  public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131427561;

  public static final int Base_Theme_AppCompat_Light = 2131427459;

  public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131427562;

  public static final int Base_Theme_AppCompat_Light_Dialog = 2131427350;

  public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131427330;

  public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131427563;

  public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131427564;

  public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131427565;

  /**
   * compareTo compares characters, not numbers. That is why the Base_V7_ fields are declared after
   * Base_V11_, Base_V12_ and Base_V21_: '7' outranks both '1' and '2'. The values follow neither
   * rule; the V7 run starts at 2131427571, above the V21 run at 2131427460.
   */
  public static final int Base_V11_Theme_AppCompat_Dialog = 2131427351;

  public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131427352;

  public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 2131427368;

  public static final int Base_V12_Widget_AppCompat_EditText = 2131427369;

  public static final int Base_V21_Theme_AppCompat = 2131427460;

  public static final int Base_V21_Theme_AppCompat_Dialog = 2131427461;

  public static final int Base_V21_Theme_AppCompat_Light = 2131427462;

  public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131427463;

  public static final int Base_V7_Theme_AppCompat = 2131427571;

  public static final int Base_V7_Theme_AppCompat_Dialog = 2131427572;

  public static final int Base_V7_Theme_AppCompat_Light = 2131427573;

  public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131427574;

  public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131427575;

  public static final int Base_V7_Widget_AppCompat_EditText = 2131427576;

  /**
   * The first three Base_Widget_AppCompat_ActionBar fields take 2131427577 to 2131427579. The next
   * two, TabText and TabView, fall back to 2131427464 and 2131427465, so even one family prefix
   * can span several distant bands.
   */
  public static final int Base_Widget_AppCompat_ActionBar = 2131427577;

  public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131427578;

  public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131427579;

  public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131427464;

  public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131427465;

  public static final int Base_Widget_AppCompat_ActionButton = 2131427466;

  public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131427467;

  public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131427468;

  public static final int Base_Widget_AppCompat_ActionMode = 2131427580;

  public static final int Base_Widget_AppCompat_ActivityChooserView = 2131427581;

  public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131427370;

  public static final int Base_Widget_AppCompat_Button = 2131427469;

  /**
   * ButtonBar is 2131427473 and is declared before Button_Borderless (2131427470),
   * Borderless_Colored (2131427471) and Button_Small (2131427472), because 'B' sorts below '_'. In
   * value it comes after all three.
   */
  public static final int Base_Widget_AppCompat_ButtonBar = 2131427473;

  public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131427583;

  public static final int Base_Widget_AppCompat_Button_Borderless = 2131427470;

  public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131427471;

  public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131427582;

  public static final int Base_Widget_AppCompat_Button_Small = 2131427472;

  public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131427474;

  public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131427475;

  public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131427584;

  /**
   * At 2131427328 this is the lowest value in the table. The highest is
   * Widget_AppCompat_Toolbar_Button_Navigation at 2131427884, so every value here falls within a
   * span of 556 above this one.
   */
  public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131427328;

  public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131427585;

  public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131427476;

  public static final int Base_Widget_AppCompat_EditText = 2131427371;

  public static final int Base_Widget_AppCompat_Light_ActionBar = 2131427586;

  public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131427587;

  public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131427588;

  public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131427477;

  public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131427478;

  public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131427479;

  public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131427480;

  public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131427481;

  public static final int Base_Widget_AppCompat_ListPopupWindow = 2131427482;

  public static final int Base_Widget_AppCompat_ListView = 2131427483;

  public static final int Base_Widget_AppCompat_ListView_DropDown = 2131427484;

  public static final int Base_Widget_AppCompat_ListView_Menu = 2131427485;

  public static final int Base_Widget_AppCompat_PopupMenu = 2131427486;

  public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131427487;

  public static final int Base_Widget_AppCompat_PopupWindow = 2131427589;

  /**
   * ProgressBar, ProgressBar_Horizontal and Spinner take 2131427353, 2131427354 and 2131427355 in
   * declaration order, even though the RatingBar and SearchView fields declared between them sit
   * elsewhere.
   */
  public static final int Base_Widget_AppCompat_ProgressBar = 2131427353;

  public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131427354;

  public static final int Base_Widget_AppCompat_RatingBar = 2131427488;

  public static final int Base_Widget_AppCompat_SearchView = 2131427590;

  public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131427591;

  public static final int Base_Widget_AppCompat_Spinner = 2131427355;

  public static final int Base_Widget_AppCompat_Spinner_DropDown_ActionBar = 2131427489;

  public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131427490;

  public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131427491;

  public static final int Base_Widget_AppCompat_Toolbar = 2131427592;

  public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131427492;

  /**
   * ButtonBarButtonStyle precedes ButtonBarStyle by the 'B' against 'S' comparison, and the values
   * agree, 2131427605 then 2131427606.
   */
  public static final int ButtonBarButtonStyle = 2131427605;

  public static final int ButtonBarStyle = 2131427606;

  public static final int CategoryItemStyle = 2131427608;

  public static final int ChildCategoryItemStyle = 2131427609;

  public static final int ContentExpandableListStyle = 2131427610;

  /**
   * DrawerItemBase follows DrawerItem and precedes DrawerItem_Child by the same 'B' before '_'
   * rule. Values are scattered: DrawerItem is 2131427394, DrawerItemBase 2131427625 and
   * DrawerItem_Child 2131427378, while the _Light forms of this family mostly fall between
   * 2131427615 and 2131427624.
   */
  public static final int DrawerItem = 2131427394;

  public static final int DrawerItemBase = 2131427625;

  public static final int DrawerItem_Child = 2131427378;

  public static final int DrawerItem_Child_Light = 2131427615;

  public static final int DrawerItem_Light = 2131427616;

  public static final int DrawerItem_Secondary = 2131427379;

  public static final int DrawerItem_Secondary_Info = 2131427380;

  public static final int DrawerItem_Secondary_Info_Light = 2131427617;

  public static final int DrawerItem_Secondary_Info_Simple = 2131427618;

  public static final int DrawerItem_Secondary_Info_Simple_Light = 2131427619;

  public static final int DrawerItem_Secondary_Light = 2131427620;

  public static final int DrawerItem_Secondary_Simple = 2131427621;

  public static final int DrawerItem_Secondary_Simple_Light = 2131427622;

  public static final int DrawerItem_Simple = 2131427623;

  public static final int DrawerItem_Simple_Light = 2131427624;

  /**
   * Apart from EffectView_Base at 2131427493, the EffectView family runs without a gap from
   * 2131427632 for EffectView to 2131427702 for EffectView_XRay_Preview_Light. Each field declared
   * next is exactly one higher, so in this family declaration order and value order match.
   */
  public static final int EffectView = 2131427632;

  public static final int EffectView_Base = 2131427493;

  public static final int EffectView_Blur_Preview = 2131427633;

  public static final int EffectView_Blur_Preview_Light = 2131427634;

  public static final int EffectView_Disabled = 2131427635;

  public static final int EffectView_Drawer = 2131427636;

  public static final int EffectView_Drawer_Left = 2131427637;

  public static final int EffectView_Drawer_Left_Light = 2131427638;

  public static final int EffectView_Drawer_Light = 2131427639;

  public static final int EffectView_Drawer_Right = 2131427640;

  public static final int EffectView_Drawer_Right_Light = 2131427641;

  public static final int EffectView_Light = 2131427642;

  /**
   * MilkGlass, PatternedGlass, each PatternedGlass variant and XRay repeat the same ten suffixes:
   * base, Drawer, Drawer_Left, Drawer_Left_Light, Drawer_Light, Drawer_Right, Drawer_Right_Light,
   * Light, Preview and Preview_Light. MilkGlass takes 2131427643 to 2131427652, ten in a row.
   */
  public static final int EffectView_MilkGlass = 2131427643;

  public static final int EffectView_MilkGlass_Drawer = 2131427644;

  public static final int EffectView_MilkGlass_Drawer_Left = 2131427645;

  public static final int EffectView_MilkGlass_Drawer_Left_Light = 2131427646;

  public static final int EffectView_MilkGlass_Drawer_Light = 2131427647;

  public static final int EffectView_MilkGlass_Drawer_Right = 2131427648;

  public static final int EffectView_MilkGlass_Drawer_Right_Light = 2131427649;

  public static final int EffectView_MilkGlass_Light = 2131427650;

  public static final int EffectView_MilkGlass_Preview = 2131427651;

  public static final int EffectView_MilkGlass_Preview_Light = 2131427652;

  public static final int EffectView_PatternedGlass = 2131427653;

  public static final int EffectView_PatternedGlass_Drawer = 2131427654;

  public static final int EffectView_PatternedGlass_Drawer_Left = 2131427655;

  public static final int EffectView_PatternedGlass_Drawer_Left_Light = 2131427656;

  public static final int EffectView_PatternedGlass_Drawer_Light = 2131427657;

  public static final int EffectView_PatternedGlass_Drawer_Right = 2131427658;

  public static final int EffectView_PatternedGlass_Drawer_Right_Light = 2131427659;

  public static final int EffectView_PatternedGlass_Light = 2131427660;

  public static final int EffectView_PatternedGlass_Preview = 2131427661;

  public static final int EffectView_PatternedGlass_Preview_Light = 2131427662;

  /**
   * Variant1 continues directly after the plain PatternedGlass run, which ends at 2131427662. It
   * takes 2131427663 to 2131427672, and Variant2 then takes 2131427673 to 2131427682, ten values
   * each.
   */
  public static final int EffectView_PatternedGlass_Variant1 = 2131427663;

  public static final int EffectView_PatternedGlass_Variant1_Drawer = 2131427664;

  public static final int EffectView_PatternedGlass_Variant1_Drawer_Left = 2131427665;

  public static final int EffectView_PatternedGlass_Variant1_Drawer_Left_Light = 2131427666;

  public static final int EffectView_PatternedGlass_Variant1_Drawer_Light = 2131427667;

  public static final int EffectView_PatternedGlass_Variant1_Drawer_Right = 2131427668;

  public static final int EffectView_PatternedGlass_Variant1_Drawer_Right_Light = 2131427669;

  public static final int EffectView_PatternedGlass_Variant1_Light = 2131427670;

  public static final int EffectView_PatternedGlass_Variant1_Preview = 2131427671;

  public static final int EffectView_PatternedGlass_Variant1_Preview_Light = 2131427672;

  public static final int EffectView_PatternedGlass_Variant2 = 2131427673;

  public static final int EffectView_PatternedGlass_Variant2_Drawer = 2131427674;

  public static final int EffectView_PatternedGlass_Variant2_Drawer_Left = 2131427675;

  public static final int EffectView_PatternedGlass_Variant2_Drawer_Left_Light = 2131427676;

  public static final int EffectView_PatternedGlass_Variant2_Drawer_Light = 2131427677;

  public static final int EffectView_PatternedGlass_Variant2_Drawer_Right = 2131427678;

  public static final int EffectView_PatternedGlass_Variant2_Drawer_Right_Light = 2131427679;

  public static final int EffectView_PatternedGlass_Variant2_Light = 2131427680;

  public static final int EffectView_PatternedGlass_Variant2_Preview = 2131427681;

  public static final int EffectView_PatternedGlass_Variant2_Preview_Light = 2131427682;

  public static final int EffectView_Preview = 2131427683;

  public static final int EffectView_Preview_Light = 2131427684;

  /**
   * EffectView_Simple has eight members, not ten, because it has no Preview or Preview_Light. Its
   * run therefore covers only 2131427685 to 2131427692, and XRay begins at 2131427693.
   */
  public static final int EffectView_Simple = 2131427685;

  public static final int EffectView_Simple_Drawer = 2131427686;

  public static final int EffectView_Simple_Drawer_Left = 2131427687;

  public static final int EffectView_Simple_Drawer_Left_Light = 2131427688;

  public static final int EffectView_Simple_Drawer_Light = 2131427689;

  public static final int EffectView_Simple_Drawer_Right = 2131427690;

  public static final int EffectView_Simple_Drawer_Right_Light = 2131427691;

  public static final int EffectView_Simple_Light = 2131427692;

  public static final int EffectView_XRay = 2131427693;

  public static final int EffectView_XRay_Drawer = 2131427694;

  public static final int EffectView_XRay_Drawer_Left = 2131427695;

  public static final int EffectView_XRay_Drawer_Left_Light = 2131427696;

  public static final int EffectView_XRay_Drawer_Light = 2131427697;

  public static final int EffectView_XRay_Drawer_Right = 2131427698;

  public static final int EffectView_XRay_Drawer_Right_Light = 2131427699;

  public static final int EffectView_XRay_Light = 2131427700;

  public static final int EffectView_XRay_Preview = 2131427701;

  public static final int EffectView_XRay_Preview_Light = 2131427702;

  /**
   * Reading this field from another class does not initialize StyleIds, because it is a constant
   * variable whose value javac copies into the reader.
   */
  public static final int FoodTrafficLight = 2131427704;

  /**
   * This is a blank final with no initializer, so it is not a constant variable. It cannot serve
   * as a switch case label or as an annotation element value, reading it goes through the field at
   * run time, and the first read from elsewhere runs this class's static initializer.
   */
  public static final int FoodTrafficLight_Light;

  /**
   * Its value 2131427706 continues one past the 2131427705 given to FoodTrafficLight_Light in the
   * static initializer.
   */
  public static final int InfoTextStyle = 2131427706;

  /**
   * The twelve Nutrient fields take 2131427721 to 2131427732, one apart in declaration order. The
   * family starts 15 above InfoTextStyle, so the values of neighbouring names are not contiguous.
   */
  public static final int NutrientChildStyle = 2131427721;

  public static final int NutrientNeedStyle = 2131427722;

  public static final int NutrientPercentageBarTextStyle = 2131427723;

  public static final int NutrientStyle = 2131427724;

  public static final int NutrientStyle_Padding = 2131427725;

  public static final int NutrientTitleStyle = 2131427726;

  public static final int NutrientValueStyle = 2131427727;

  public static final int NutrientValueStyle_Button = 2131427728;

  public static final int NutrientValueStyle_Editable = 2131427729;

  public static final int NutrientValueStyle_Editable_PortionSize = 2131427730;

  public static final int NutrientValueStyle_Editable_Spinner = 2131427731;

  public static final int NutrientValueStyle_Editable_Text = 2131427732;

  /**
   * OverlayBoxContentStyle and OverlayBoxStyle take 2131427733 and 2131427734, and PickerListView
   * continues at 2131427735. The two PickerUnitValueViewStyle fields after it drop to 2131427358
   * and 2131427359.
   */
  public static final int OverlayBoxContentStyle = 2131427733;

  public static final int OverlayBoxStyle = 2131427734;

  public static final int PickerListView = 2131427735;

  public static final int PickerUnitValueViewStyle = 2131427358;

  public static final int PickerUnitValueViewStyleLight = 2131427359;

  /**
   * The Platform_ fields spread over three bands. AppCompat and its Light form are 2131427360 and
   * 2131427361, V11 is 2131427362 and 2131427363, V14 is 2131427381 and 2131427382, and the
   * ThemeOverlay pair is 2131427494 and 2131427495.
   */
  public static final int Platform_AppCompat = 2131427360;

  public static final int Platform_AppCompat_Light = 2131427361;

  public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131427494;

  public static final int Platform_ThemeOverlay_AppCompat_Light = 2131427495;

  public static final int Platform_V11_AppCompat = 2131427362;

  public static final int Platform_V11_AppCompat_Light = 2131427363;

  public static final int Platform_V14_AppCompat = 2131427381;

  public static final int Platform_V14_AppCompat_Light = 2131427382;

  public static final int PortionPicker = 2131427738;

  public static final int PortionPicker_Light = 2131427739;

  /**
   * The RtlOverlay family stays within 2131427395 to 2131427408. SearchView_MagIcon is 2131427407
   * yet is declared before the Search_DropDown fields, 2131427402 to 2131427406, because 'V' (86)
   * sorts below '_' (95).
   */
  public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131427395;

  public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131427396;

  public static final int RtlOverlay_Widget_AppCompat_ActionButton_Overflow = 2131427397;

  public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131427398;

  public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131427399;

  public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131427400;

  public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131427401;

  public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131427407;

  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131427402;

  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131427403;

  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131427404;

  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131427405;

  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131427406;

  public static final int RtlOverlay_Widget_AppCompat_Toolbar_Button_Navigation = 2131427408;

  public static final int SecondaryTextStyle = 2131427742;

  /**
   * The 42 TextAppearance_AppCompat fields take 2131427745 to 2131427786, one apart in declaration
   * order. The three TextAppearance_Widget fields continue at 2131427787, with the StatusBar group
   * declared in between.
   */
  public static final int TextAppearance_AppCompat = 2131427745;

  public static final int TextAppearance_AppCompat_Body1 = 2131427746;

  public static final int TextAppearance_AppCompat_Body2 = 2131427747;

  public static final int TextAppearance_AppCompat_Button = 2131427748;

  public static final int TextAppearance_AppCompat_Caption = 2131427749;

  public static final int TextAppearance_AppCompat_Display1 = 2131427750;

  public static final int TextAppearance_AppCompat_Display2 = 2131427751;

  public static final int TextAppearance_AppCompat_Display3 = 2131427752;

  public static final int TextAppearance_AppCompat_Display4 = 2131427753;

  public static final int TextAppearance_AppCompat_Headline = 2131427754;

  public static final int TextAppearance_AppCompat_Inverse = 2131427755;

  public static final int TextAppearance_AppCompat_Large = 2131427756;

  public static final int TextAppearance_AppCompat_Large_Inverse = 2131427757;

  public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131427758;

  public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131427759;

  public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131427760;

  public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131427761;

  public static final int TextAppearance_AppCompat_Medium = 2131427762;

  public static final int TextAppearance_AppCompat_Medium_Inverse = 2131427763;

  public static final int TextAppearance_AppCompat_Menu = 2131427764;

  public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131427765;

  public static final int TextAppearance_AppCompat_SearchResult_Title = 2131427766;

  public static final int TextAppearance_AppCompat_Small = 2131427767;

  public static final int TextAppearance_AppCompat_Small_Inverse = 2131427768;

  public static final int TextAppearance_AppCompat_Subhead = 2131427769;

  public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131427770;

  public static final int TextAppearance_AppCompat_Title = 2131427771;

  public static final int TextAppearance_AppCompat_Title_Inverse = 2131427772;

  public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131427773;

  public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131427774;

  public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131427775;

  public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131427776;

  public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131427777;

  public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131427778;

  public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131427779;

  public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131427780;

  public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131427781;

  public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131427782;

  public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131427783;

  public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131427784;

  public static final int TextAppearance_AppCompat_Widget_Switch = 2131427785;

  public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131427786;

  /**
   * The five StatusBar_EventContent fields take 2131427383 to 2131427387, well away from the text
   * appearances declared around them.
   */
  public static final int TextAppearance_StatusBar_EventContent = 2131427383;

  public static final int TextAppearance_StatusBar_EventContent_Info = 2131427384;

  public static final int TextAppearance_StatusBar_EventContent_Line2 = 2131427385;

  public static final int TextAppearance_StatusBar_EventContent_Time = 2131427386;

  public static final int TextAppearance_StatusBar_EventContent_Title = 2131427387;

  public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131427787;

  public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131427788;

  public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131427789;

  /**
   * The ThemeOverlay fields at 2131427809 to 2131427813 and the ThemePreviewSimple pair at
   * 2131427814 and 2131427815 are declared before every Theme_ field, because 'O' and 'P' sort
   * below '_'. Yet Theme_AppCompat, declared after them, is lower at 2131427790.
   */
  public static final int ThemeOverlay_AppCompat = 2131427809;

  public static final int ThemeOverlay_AppCompat_ActionBar = 2131427810;

  public static final int ThemeOverlay_AppCompat_Dark = 2131427811;

  public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131427812;

  public static final int ThemeOverlay_AppCompat_Light = 2131427813;

  public static final int ThemePreviewSimple = 2131427814;

  public static final int ThemePreviewSimple_Light = 2131427815;

  public static final int Theme_AppCompat = 2131427790;

  public static final int Theme_AppCompat_CompactMenu = 2131427791;

  public static final int Theme_AppCompat_Dialog = 2131427792;

  /**
   * Declaration and value order differ here. DialogWhenLarge is 2131427795 and is declared before
   * Dialog_Alert at 2131427793 and Dialog_MinWidth at 2131427794, while by value it follows both.
   */
  public static final int Theme_AppCompat_DialogWhenLarge = 2131427795;

  public static final int Theme_AppCompat_Dialog_Alert = 2131427793;

  public static final int Theme_AppCompat_Dialog_MinWidth = 2131427794;

  public static final int Theme_AppCompat_Light = 2131427796;

  public static final int Theme_AppCompat_Light_DarkActionBar = 2131427797;

  public static final int Theme_AppCompat_Light_Dialog = 2131427798;

  public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131427801;

  public static final int Theme_AppCompat_Light_Dialog_Alert = 2131427799;

  public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131427800;

  public static final int Theme_AppCompat_Light_NoActionBar = 2131427802;

  public static final int Theme_AppCompat_NoActionBar = 2131427803;

  /**
   * The Theme_Base fields alternate between two bands. Theme_Base, _Light and the two
   * TransparentActionBar fields take 2131427804 to 2131427807, while _Dialog, _Light_Dialog,
   * _Light_NoActionBar and _NoActionBar take 2131427364 to 2131427367.
   */
  public static final int Theme_Base = 2131427804;

  public static final int Theme_Base_Dialog = 2131427364;

  public static final int Theme_Base_Light = 2131427805;

  public static final int Theme_Base_Light_Dialog = 2131427365;

  public static final int Theme_Base_Light_NoActionBar = 2131427366;

  public static final int Theme_Base_Light_TransparentActionBar = 2131427806;

  public static final int Theme_Base_NoActionBar = 2131427367;

  public static final int Theme_Base_TransparentActionBar = 2131427807;

  /**
   * The double underscore places Theme__InternalBase after every Theme_B name, because its second
   * '_' (95) sorts above all capital letters. Its values, 2131427390 and 2131427391, lie among the
   * low band rather than near its neighbours.
   */
  public static final int Theme__InternalBase = 2131427390;

  public static final int Theme__InternalBase_Light = 2131427391;

  /**
   * UnitValueViewStyle and UnitValueViewStyleLight take 2131427816 and 2131427817. Their sibling
   * names with a Picker prefix sit far lower, at 2131427358 and 2131427359.
   */
  public static final int UnitValueViewStyle = 2131427816;

  public static final int UnitValueViewStyleLight = 2131427817;

  /**
   * The Widget_AppCompat fields take 2131427820 to 2131427884 with no gaps, but not strictly in
   * declaration order.
   */
  public static final int Widget_AppCompat_ActionBar = 2131427820;

  public static final int Widget_AppCompat_ActionBar_Solid = 2131427821;

  public static final int Widget_AppCompat_ActionBar_TabBar = 2131427822;

  public static final int Widget_AppCompat_ActionBar_TabText = 2131427823;

  public static final int Widget_AppCompat_ActionBar_TabView = 2131427824;

  public static final int Widget_AppCompat_ActionButton = 2131427825;

  public static final int Widget_AppCompat_ActionButton_CloseMode = 2131427826;

  public static final int Widget_AppCompat_ActionButton_Overflow = 2131427827;

  public static final int Widget_AppCompat_ActionMode = 2131427828;

  public static final int Widget_AppCompat_ActivityChooserView = 2131427829;

  public static final int Widget_AppCompat_AutoCompleteTextView = 2131427830;

  public static final int Widget_AppCompat_Button = 2131427831;

  /**
   * ButtonBar is 2131427836 and ButtonBar_AlertDialog 2131427837, yet both are declared before the
   * Button_ fields at 2131427832 to 2131427835, by the 'B' before '_' rule.
   */
  public static final int Widget_AppCompat_ButtonBar = 2131427836;

  public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131427837;

  public static final int Widget_AppCompat_Button_Borderless = 2131427832;

  public static final int Widget_AppCompat_Button_Borderless_Colored = 2131427833;

  public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131427834;

  public static final int Widget_AppCompat_Button_Small = 2131427835;

  public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131427838;

  public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131427839;

  public static final int Widget_AppCompat_CompoundButton_Switch = 2131427840;

  public static final int Widget_AppCompat_DrawerArrowToggle = 2131427841;

  public static final int Widget_AppCompat_DropDownItem_Spinner = 2131427842;

  public static final int Widget_AppCompat_EditText = 2131427843;

  /**
   * Light_ActionBar starts a run that reaches Light_Spinner_DropDown_ActionBar at 2131427865. Each
   * field declared next is one higher, and the _Inverse forms sit between their plain neighbours.
   */
  public static final int Widget_AppCompat_Light_ActionBar = 2131427844;

  public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131427845;

  public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131427846;

  public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131427847;

  public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131427848;

  public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131427849;

  public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131427850;

  public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131427851;

  public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131427852;

  public static final int Widget_AppCompat_Light_ActionButton = 2131427853;

  public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131427854;

  public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131427855;

  public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131427856;

  public static final int Widget_AppCompat_Light_ActivityChooserView = 2131427857;

  public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131427858;

  public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131427859;

  public static final int Widget_AppCompat_Light_ListPopupWindow = 2131427860;

  public static final int Widget_AppCompat_Light_ListView_DropDown = 2131427861;

  public static final int Widget_AppCompat_Light_PopupMenu = 2131427862;

  public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131427863;

  public static final int Widget_AppCompat_Light_SearchView = 2131427864;

  public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131427865;

  public static final int Widget_AppCompat_ListPopupWindow = 2131427866;

  public static final int Widget_AppCompat_ListView = 2131427867;

  public static final int Widget_AppCompat_ListView_DropDown = 2131427868;

  public static final int Widget_AppCompat_ListView_Menu = 2131427869;

  public static final int Widget_AppCompat_PopupMenu = 2131427870;

  public static final int Widget_AppCompat_PopupMenu_Overflow = 2131427871;

  public static final int Widget_AppCompat_PopupWindow = 2131427872;

  public static final int Widget_AppCompat_ProgressBar = 2131427873;

  public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131427874;

  public static final int Widget_AppCompat_RatingBar = 2131427875;

  public static final int Widget_AppCompat_SearchView = 2131427876;

  public static final int Widget_AppCompat_SearchView_ActionBar = 2131427877;

  /**
   * Spinner, Spinner_DropDown, Spinner_DropDown_ActionBar and Spinner_Underlined take 2131427878
   * to 2131427881 in declaration order. Here prefix-before-longer-name ordering and value order
   * agree.
   */
  public static final int Widget_AppCompat_Spinner = 2131427878;

  public static final int Widget_AppCompat_Spinner_DropDown = 2131427879;

  public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131427880;

  public static final int Widget_AppCompat_Spinner_Underlined = 2131427881;

  public static final int Widget_AppCompat_TextView_SpinnerItem = 2131427882;

  public static final int Widget_AppCompat_Toolbar = 2131427883;

  /**
   * At 2131427884 this is the highest value in the table.
   */
  public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131427884;

  static {
    // The blank final must be assigned exactly once before class initialization ends. Dropping
    // this assignment or adding a second one stops compilation. It runs once, when the class is
    // first initialized, and its value 2131427705 sits one above FoodTrafficLight's 2131427704.
    FoodTrafficLight_Light = 2131427705;
  }

}
