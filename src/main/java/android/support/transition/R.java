package android.support.transition;

public final class R {
   public static final class id {
      public static final int action_container = 2131296275;
      public static final int action_divider = 2131296278;
      public static final int action_image = 2131296280;
      public static final int action_text = 2131296290;
      public static final int actions = 2131296291;
      public static final int async = 2131296319;
      public static final int blocking = 2131296324;
      public static final int chronometer = 2131296423;
      public static final int forever = 2131296510;
      public static final int ghost_view = 2131296514;
      public static final int icon = 2131296521;
      public static final int icon_group = 2131296522;
      public static final int info = 2131296553;
      public static final int italic = 2131296554;
      public static final int line1 = 2131296633;
      public static final int line3 = 2131296634;
      public static final int normal = 2131296727;
      public static final int notification_background = 2131296728;
      public static final int notification_main_column = 2131296729;
      public static final int notification_main_column_container = 2131296730;
      public static final int parent_matrix = 2131296755;
      public static final int right_icon = 2131296821;
      public static final int right_side = 2131296822;
      public static final int save_image_matrix = 2131296846;
      public static final int save_non_transition_alpha = 2131296847;
      public static final int save_scale_type = 2131296848;
      public static final int tag_transition_group = 2131296903;
      public static final int text = 2131296904;
      public static final int text2 = 2131296905;
      public static final int time = 2131296920;
      public static final int title = 2131296921;
      public static final int transition_current_scene = 2131296930;
      public static final int transition_layout_save = 2131296931;
      public static final int transition_position = 2131296932;
      public static final int transition_scene_layoutid_cache = 2131296933;
      public static final int transition_transform = 2131296934;
   }
}
