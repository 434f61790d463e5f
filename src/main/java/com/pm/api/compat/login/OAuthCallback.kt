package com.pm.api.compat.login

/** Handed to the engine by registerGameLoginCallback. */
interface OAuthCallback
