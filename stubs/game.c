void game_stand_in(void) {}
