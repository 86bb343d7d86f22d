package br.com.elmevan.yzzii;

import android.app.Activity;

/**
 * Adds friends to a new group; SplashScreenGrupoFim opens it with the group's "id_group".
 */
public class main_friends_add_groups extends Activity {
}
