// Stand-in for the sign-in services (Facebook, Twitter): the local Parse Server accepts their
// authData without calling out. It only asks for the account id that Parse keys the user on.
module.exports = {
  validateOptions() {},
  validateAppId() {
    return Promise.resolve();
  },
  validateAuthData(authData) {
    if (!authData || !authData.id) {
      return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'authData has no id'));
    }
    return Promise.resolve();
  },
};
