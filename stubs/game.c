/* Stand-in for the game's native library libgame.so (the cocos2d-x game itself is not rebuilt). */
void game_stand_in(void) {}
