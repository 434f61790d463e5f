package com.pm.api.transfer

/** Handed to the engine by the game-data transfer calls. */
interface TransferCallBack
